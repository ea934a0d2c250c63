package com.pelronex.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches a user's picture (Base64 PNG) from the server into an image view. */
public class GetProfileImgTask implements Runnable {

	private final Activity activity;
	private final String userId;
	private final ImageView imageView;

	public GetProfileImgTask(Activity activity, String userId, ImageView imageView) {
		this.activity = activity;
		this.userId = userId;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		RestClient.connect_profile_img(URL_UTIL.serverUrl() + "get_profile_img", userId);
		JSONObject json = TaskReply.ok(activity, RestClient.feed, "头像获取失败");
		if (json == null)
			return;
		try {
			byte[] bytes = Base64.decode(json.getString("profile_img"), Base64.DEFAULT);
			final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			// An empty picture decodes to null and leaves the view as it is.
			if (bitmap != null)
				activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
