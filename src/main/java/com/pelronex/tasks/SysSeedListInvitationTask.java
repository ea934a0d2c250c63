/*
 * Extends SyncSeedListTask and overrides only showList. showList receives an open database, builds
 * one row per qualifying seed, closes the database, then shows either the list or the empty view.
 * Each row carries name, id and amount and, when the stage has an expiry date, the time left in
 * days and hours.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Syncs the seeds exactly as SyncSeedListTask does, then shows InvitationActivity's rows: seeds
 * whose bonus stage is running and that are supported or single-level, with the time left. The
 * list's taps stay with InvitationActivity's item listener.
 */
public class SysSeedListInvitationTask extends SyncSeedListTask {

	private final Activity activity;
	private final ListView listView;
	private final LinearLayout main;

	public SysSeedListInvitationTask(Activity activity, String username, String password,
			ListView listView, LinearLayout main) {
		super(activity, username, password, listView);
		this.activity = activity;
		this.listView = listView;
		this.main = main;
	}

	@Override
	void showList(DatabaseImp db) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		for (Seed s : db.get_seeds()) {
			Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
			// A seed is skipped unless its stage's expired is "false" and the seed is supported,
			// or its stage is not recursive, or its stage is recursive and the seed is a
			// favourite.
			if (!stage.getExpired().equals("false")
					|| !(s.getSupported() == 1 || stage.getRecursive().equals("true") && db.favorite_exist("" + s.getId())
							|| stage.getRecursive().equals("false")))
				continue;
			HashMap<String, String> map = new HashMap<>();
			map.put("name", s.getName());
			map.put("id", Long.toString(s.getId()));
			map.put("amount", Double.toString(stage.getAmount()));
			if (stage.getExpire_date() != null) {
				long diff = stage.getExpire_date().getTime() - System.currentTimeMillis();
				long days = diff / (1000 * 60 * 60 * 24);
				// With 2 days and 5 hours left, days is 2 and hours is 5; with 40 minutes left
				// both are 0, so the shorter text is used.
				long hours = diff % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
				map.put("date", days == 0 && hours < 1 ? "还有不到1小时结束分红"
						: "还有" + days + "天" + hours + "小时结束分红");
			}
			list.add(map);
		}
		db.close();

		// The header, divider and list show only when there are rows; otherwise linearLayout2
		// shows instead.
		int rows = list.isEmpty() ? View.GONE : View.VISIBLE;
		listView.setVisibility(rows);
		main.findViewById(R.id.linearLayout1).setVisibility(rows);
		main.findViewById(R.id.line).setVisibility(rows);
		main.findViewById(R.id.linearLayout2).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setAdapter(new SimpleSeedAdapter(activity, list, R.layout.custom_invitation_list_view,
				new String[] { "name", "id", "amount", "date" },
				new int[] { R.id.textView1, R.id.textView2, R.id.textView3, R.id.tv_date }));
	}
}
