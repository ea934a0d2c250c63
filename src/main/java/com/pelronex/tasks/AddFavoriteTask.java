package com.pelronex.tasks;

import android.app.Activity;
import android.widget.Button;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

/**
 * Adds a seed to the user's favourites on the server and locally. flag 1 (a list row) leaves the
 * button as a disabled "已收藏"; flag 0 (the seed page) turns it into "取消收藏", whose next tap
 * removes the favourite again.
 */
public class AddFavoriteTask implements Runnable {

	private final Activity activity;
	private final String account;
	private final String seedId;
	private final Button button;
	private final int flag;

	public AddFavoriteTask(Activity activity, String account, String seedId, Button button,
			int flag) {
		this.activity = activity;
		this.account = account;
		this.seedId = seedId;
		this.button = button;
		this.flag = flag;
	}

	@Override
	public void run() {
		RestClient.connect_favorite(URL_UTIL.serverUrl() + "add_favorite", account, seedId);
		if (TaskReply.ok(activity, RestClient.feed, "收藏失败") == null)
			return;
		DatabaseImp db = new DatabaseImp(activity);
		db.open();
		db.save_favorite(seedId);
		db.close();
		activity.runOnUiThread(() -> {
			if (flag == 1) {
				button.setText("已收藏");
				button.setTextColor(activity.getResources().getColor(R.color.note));
				button.setBackgroundResource(R.drawable.set_dis_button_style);
				button.setClickable(false);
			} else {
				button.setText("取消收藏");
				button.setOnClickListener(v -> new Thread(
						new RemoveFavoriteTask(activity, account, seedId, button)).start());
			}
		});
	}
}
