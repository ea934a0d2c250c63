/*
 * A screen with one entry, which opens NotUsedCommercialActivity and closes this one. Back, by the
 * key or the View overload, goes to InvitationRegisterActivity rather than MainActivity: it starts
 * that screen anew and finishes this one.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.fenhong.R;
import com.pelronex.util.BaseActivity;

public class OwnCommericalActivity extends BaseActivity {

	private LinearLayout not_used_commercial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.own_commercial);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		not_used_commercial = (LinearLayout) findViewById(R.id.not_used_commercial);
		// Calling finish after startActivity keeps this screen off the back stack.
		not_used_commercial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OwnCommericalActivity.this, NotUsedCommercialActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	public void onBackPressed() {
		Intent intent = new Intent(OwnCommericalActivity.this, InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(OwnCommericalActivity.this, InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}
}
