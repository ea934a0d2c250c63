/*
 * Lists seeds for the user to open. Each time the screen resumes while the network is up,
 * SyncSeedListTask runs on a new thread with the stored username, the password and the list view.
 * Tapping a row opens SeedActivity for that row's id and closes this screen. Back, by the key or
 * the View overload, returns to MainActivity with CURRENT_TAB "0".
 */
package com.pelronex.participate;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.fenhong.R;
import com.pelronex.main.MainActivity;
import com.pelronex.tasks.SyncSeedListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.util.Map;

public class ParticipateActivity extends BaseActivity {

	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.participate);

		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();

		listView = (ListView) findViewById(R.id.listview_participate);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are read as string maps, so the adapter the task sets must hold maps whose
				// "id" value is a String.
				Map<String, String> m = (Map<String, String>) parent.getItemAtPosition(position);
				// the "已支持" header row carries id 0
				if (m.get("id").equals("0"))
					return;
				Intent intent = new Intent(ParticipateActivity.this, SeedActivity.class);
				intent.putExtra(SeedActivity.EXTRAS_SEED_ID, m.get("id"));
				intent.putExtra(SeedActivity.EXTRAS_ACTIVITY_FROM, "participate");
				startActivity(intent);
				// finish removes this screen from the back stack, so leaving SeedActivity does not
				// come back here.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the list is rebuilt each time the screen returns to the
		// front. When offline nothing is started and the list keeps what it showed before.
		if (new Networking(getApplicationContext()).isNetworkOnline() == true) {
			SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
			String username = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");
			try {
				new Thread(new SyncSeedListTask(this, username, password, listView)).start();
			} catch (Exception e) {
				Log.e("ParticipateActivity", e.toString());
			}
		}
	}

	public void onBackPressed() {
		Intent intent = new Intent(ParticipateActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(ParticipateActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}
}
