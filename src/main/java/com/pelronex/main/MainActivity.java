/*
 * Main tab screen with four tabs: home, participate, records and mine. The home tab's intent
 * receives the extras that launched this activity. The starting tab comes from the CURRENT_TAB
 * extra, and when the network is up a background SyncSeedListTask is started with the stored
 * credentials.
 */
package com.pelronex.main;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TabHost;

import com.example.fenhong.R;
import com.pelronex.participate.ParticipateActivity;
import com.pelronex.tabs.HomeActivity;
import com.pelronex.tabs.MineActivity;
import com.pelronex.tabs.RecordSeedActivity;
import com.pelronex.tasks.SyncSeedListTask;
import com.pelronex.util.Networking;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getActionBar().hide();

		Intent intent = getIntent();
		Intent home = new Intent(this, HomeActivity.class);
		// Extras missing from the launching intent are passed on as null values.
		home.putExtra("msg", intent.getStringExtra("msg"));
		home.putExtra("seedId", intent.getStringExtra("seedId"));
		home.putExtra("invitation", intent.getStringExtra("invitation"));
		home.putExtra("activity_from", intent.getStringExtra("activity_from"));

		TabHost tabHost = getTabHost();
		// Tab tags and indices run from "0" to "3", matching the CURRENT_TAB values other screens
		// send: LoginActivity sends "0", and SenderMainActivity sends "3" to return to the mine
		// tab.
		tabHost.addTab(tabHost.newTabSpec("0").setIndicator("首页").setContent(home));
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator("参与")
				.setContent(new Intent(this, ParticipateActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("2").setIndicator("记录")
				.setContent(new Intent(this, RecordSeedActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("3").setIndicator("我的")
				.setContent(new Intent(this, MineActivity.class)));

		String tab = intent.getStringExtra("CURRENT_TAB");
		// A missing extra opens the home tab. Text that is not a number makes Integer.parseInt
		// throw.
		tabHost.setCurrentTab(tab == null ? 0 : Integer.parseInt(tab));

		// every login ends here: get the initial seed data that the other screens read. The
		// tabs show their own lists, so the task's list is not shown.
		if (new Networking(getApplicationContext()).isNetworkOnline()) {
			SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
			// Missing credentials are passed as empty strings. The task runs on a plain thread,
			// not on the UI thread.
			new Thread(new SyncSeedListTask(this, sharedPref.getString("username", ""),
					sharedPref.getString("password", ""), new ListView(this))).start();
		}
	}
}
