package com.pelronex.tasks;

import android.app.Activity;
import android.widget.Button;

import com.pelronex.db.DatabaseImp;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

/**
 * Removes a seed from the user's favourites on the server and locally; the seed page's button
 * then reads "收  藏" again and its next tap adds the favourite.
 */
public class RemoveFavoriteTask implements Runnable {

	private final Activity activity;
	private final String account;
	private final String seedId;
	private final Button button;

	public RemoveFavoriteTask(Activity activity, String account, String seedId, Button button) {
		this.activity = activity;
		this.account = account;
		this.seedId = seedId;
		this.button = button;
	}

	@Override
	public void run() {
		RestClient.connect_favorite(URL_UTIL.serverUrl() + "remove_favorite", account, seedId);
		if (TaskReply.ok(activity, RestClient.feed, "取消收藏失败") == null)
			return;
		DatabaseImp db = new DatabaseImp(activity);
		db.open();
		db.remove_favorite(seedId);
		db.close();
		activity.runOnUiThread(() -> {
			button.setText("收  藏");
			button.setOnClickListener(v -> new Thread(
					new AddFavoriteTask(activity, account, seedId, button, 0)).start());
		});
	}
}
