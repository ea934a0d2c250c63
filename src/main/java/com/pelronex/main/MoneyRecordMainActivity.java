/*
 * Money record screen with three text tabs over one ListView. Each tab tap, and the first display,
 * records the tab in the activity's own intent, colours the chosen tab, and starts
 * SyncBonusListTask to refill the list for that filter. Back always goes to MainActivity on the
 * home tab.
 */
package com.pelronex.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.tasks.SyncBonusListTask;
import com.pelronex.util.BaseActivity;

public class MoneyRecordMainActivity extends BaseActivity {
	private ListView listView;
	private TextView[] tabs = new TextView[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_record_main);
		getActionBar().hide();

		listView = (ListView) findViewById(R.id.listview_record);
		tabs[0] = (TextView) findViewById(R.id.tab0);
		tabs[1] = (TextView) findViewById(R.id.tab1);
		tabs[2] = (TextView) findViewById(R.id.tab2);
		for (int i = 0; i < 3; i++) {
			final int t = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showTab(t);
				}
			});
		}
		String tab = getIntent().getStringExtra("tab");
		// The starting tab comes from the "tab" extra, "0" to "2". A missing extra means 0.
		showTab(tab == null ? 0 : Integer.parseInt(tab));
	}

	// flag of SyncBonusListTask: 0 all, 1 withdrawals, 2 dividends
	private void showTab(int t) {
		// Stored in this activity's intent because SimpleRecordAdapter reads it when a row is
		// tapped and passes it on to the detail screen.
		getIntent().putExtra("tab", "" + t);
		for (int i = 0; i < 3; i++) {
			tabs[i].setTextColor(getResources().getColor(i == t ? R.color.theme : R.color.text_color));
		}
		SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");
		// Each tap starts a new thread and request, and earlier ones are not cancelled.
		new Thread(new SyncBonusListTask(this, username, password, t, listView)).start();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(MoneyRecordMainActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}

	/**
	 * Lets a layout's onClick attribute trigger the same back handling.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}
}
