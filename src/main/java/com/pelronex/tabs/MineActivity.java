/*
 * A menu screen whose five entries each open another activity and close this one. Back, by the key
 * or the View overload, returns to MainActivity with CURRENT_TAB "0".
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.fenhong.R;
import com.pelronex.main.MainActivity;
import com.pelronex.main.ReceiverMainActivity;
import com.pelronex.main.SenderMainActivity;
import com.pelronex.util.BaseActivity;

public class MineActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);

		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();

		open(findViewById(R.id.own_pelronex), OwnPelronexActivity.class);
		open(findViewById(R.id.sender), SenderMainActivity.class);
		open(findViewById(R.id.receiver), ReceiverMainActivity.class);
		open(findViewById(R.id.invitation_register), InvitationRegisterActivity.class);
		open(findViewById(R.id.business), BussinessActivity.class);
	}

	/**
	 * Binds the entry so that a click starts target and finishes this activity, keeping it off the
	 * back stack. target is final so the listener can use it, and each entry id must exist in the
	 * mine layout.
	 */
	private void open(View entry, final Class<?> target) {
		entry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MineActivity.this, target);
				startActivity(intent);
				finish();
			}
		});
	}

	public void onBackPressed() {
		Intent intent = new Intent(MineActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(MineActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}
}
