/*
 * Builds three tabs, each hosting childClass() with the flag extra set to the tab index.
 * Subclasses change the hosted activity and the title through the two hooks. The starting tab
 * comes from the "tab" extra, and back returns to MainActivity on the mine tab.
 */
package com.pelronex.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.tabs.SendInvitationActivity;

/** Sent invitations: tabs all / accepted / not accepted (flag "0"/"1"/"2"). */
@SuppressWarnings("deprecation")
public class SenderMainActivity extends TabActivity {

	/**
	 * Called once per tab while onCreate builds the tabs. ReceiverMainActivity overrides it.
	 */
	protected Class<?> childClass() {
		return SendInvitationActivity.class;
	}

	protected String title() {
		return "我的邀请";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sender_main);
		getActionBar().hide();
		((TextView) findViewById(R.id.title)).setText(title());

		TabHost tabHost = getTabHost();
		String[] names = { "全部", "已接受", "未接受" };
		for (int i = 0; i < 3; i++) {
			Intent intent = new Intent(this, childClass());
			// The flag equals the tab index: "0" for all, "1" for accepted, "2" for not accepted.
			intent.putExtra("flag", "" + i);
			tabHost.addTab(tabHost.newTabSpec("" + i).setIndicator(names[i]).setContent(intent));
		}
		String tab = getIntent().getStringExtra("tab");
		tabHost.setCurrentTab(tab == null ? 0 : Integer.parseInt(tab));
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}
}
