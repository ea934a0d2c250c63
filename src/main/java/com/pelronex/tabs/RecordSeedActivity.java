package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleRecordSeedAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus;
import com.pelronex.models.Seed;
import com.pelronex.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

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
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		Long user_id = sharedPref.getLong("userid", 0);

		DatabaseImp db = new DatabaseImp(this);
		db.open();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashSet<Long> seedIds = new HashSet<Long>();
		for (Bonus bonus : db.get_bonus_in_list(user_id)) {
			if (!seedIds.add(bonus.getSeed_id()))
				continue;
			Seed seed = db.get_seed_with_id(bonus.getSeed_id());
			if (seed != null) {
				HashMap<String, String> seedMap = new HashMap<String, String>();
				seedMap.put("name", seed.getName());
				seedMap.put("seed_id", "" + seed.getId());
				list.add(seedMap);
			}
		}
		db.close();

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
