/*
 * Lists the seeds marked as supported in the local database. The list is rebuilt from the database
 * on every resume, so changes stored while the user was away show on return. Back, by the key or
 * the View overload, returns to MainActivity with CURRENT_TAB "0".
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleRecordSeedAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Seed;
import com.pelronex.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordSeedActivity extends BaseActivity {

	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_seed);

		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();

		listView = (ListView) findViewById(R.id.listview_record_seed);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The database is read on the UI thread and closed before the adapter is set; only the
		// string maps outlive it.
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// the seed sync marks as supported the seeds of the user's dividends
		for (Seed seed : db.get_seeds()) {
			if (seed.getSupported() == 1) {
				HashMap<String, String> seedMap = new HashMap<String, String>();
				seedMap.put("name", seed.getName());
				seedMap.put("seed_id", "" + seed.getId());
				list.add(seedMap);
			}
		}
		db.close();

		// The keys name and seed_id map by position to R.id.name and R.id.seed_id in
		// custom_record_seed_view.
		SimpleRecordSeedAdapter adapter = new SimpleRecordSeedAdapter(
				this,
				list,
				R.layout.custom_record_seed_view,
				new String[] { "name", "seed_id" },
				new int[] { R.id.name, R.id.seed_id }
			);
		listView.setAdapter(adapter);
	}

	public void onBackPressed() {
		Intent intent = new Intent(RecordSeedActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(RecordSeedActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}
}
