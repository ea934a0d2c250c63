/*
 * Shows a promoter list filled by TopPromoterTask, which runs on a new thread with the stored
 * username, the password and the list view. Back, by the key or the View overload, goes to
 * InvitationRegisterActivity and finishes this screen.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.example.fenhong.R;
import com.pelronex.tasks.TopPromoterTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

public class TopPromoterActivity extends BaseActivity {

	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_promoter);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		listView = (ListView) findViewById(R.id.listview_promoter);

		// Missing credentials come back as empty strings and are passed to the task as they are.
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");

		// The task starts only in onCreate and only when the network is up, so the list loads once
		// per creation. It is not retried on resume or when the network comes back.
		if (new Networking(getApplicationContext()).isNetworkOnline() == true) {
			try {
				new Thread(new TopPromoterTask(this, username, password, listView)).start();
			} catch (Exception e) {
				Log.e("TopPromoterActivity", e.toString());
			}
		}
	}

	public void onBackPressed() {
		Intent intent = new Intent(TopPromoterActivity.this, InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(TopPromoterActivity.this, InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}
}
