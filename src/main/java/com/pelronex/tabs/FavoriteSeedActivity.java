/*
 * Shows the seeds stored as favorites in the local database, read once in onCreate, as a plain
 * list of names. Tapping a name opens SeedActivity for that seed, passes the incoming "flag" extra
 * on as favorite_activity_from, and closes this screen. Back returns to MainActivity with
 * CURRENT_TAB "0".
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteSeedActivity extends BaseActivity {

	private ListView listView;
	private String flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_seed);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		flag = getIntent().getStringExtra("flag");
		listView = (ListView) findViewById(R.id.listview_favorite);

		DatabaseImp db = new DatabaseImp(this);
		// The database is opened, read and closed on the UI thread before the adapter is set. The
		// list is not reloaded on resume.
		db.open();
		// The list is final so the click listener can index it. Each map holds the seed's name for
		// display and its id as a decimal string.
		final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (Seed s : db.get_favorite_seeds()) {
			HashMap<String, String> seedMap = new HashMap<String, String>();
			seedMap.put("name", s.getName());
			seedMap.put("id", Long.toString(s.getId()));
			list.add(seedMap);
		}
		db.close();

		listView.setAdapter(new SimpleAdapter(this, list, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FavoriteSeedActivity.this, SeedActivity.class);
				// position indexes the same list the adapter was built from, which has no header
				// rows, so it picks the tapped seed.
				intent.putExtra(SeedActivity.EXTRAS_SEED_ID, list.get(position).get("id"));
				intent.putExtra(SeedActivity.EXTRAS_ACTIVITY_FROM, "favoriteSeedActivity");
				intent.putExtra("favorite_activity_from", flag);
				startActivity(intent);
				finish();
			}
		});
	}

	public void onBackPressed() {
		Intent intent = new Intent(FavoriteSeedActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(FavoriteSeedActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}
}
