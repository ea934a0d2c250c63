/*
 * Shows the first merchant-registration layout with the action bar hidden. Both Back paths, the
 * key and the View overload, start InvitationRegisterActivity and finish this screen.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.fenhong.R;
import com.pelronex.util.BaseActivity;

/** First page of the merchant registration: its title and Back only. */
public class PersonCommercialRegisterOneActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_commercial_register_one);

		ActionBar actionBar = getActionBar();
		actionBar.hide();
	}

	public void onBackPressed() {
		// Starts a new InvitationRegisterActivity instead of returning to an earlier one, then
		// finishes so this page leaves the back stack.
		Intent intent = new Intent(PersonCommercialRegisterOneActivity.this, InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(PersonCommercialRegisterOneActivity.this, InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}
}
