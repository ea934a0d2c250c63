/*
 * Runs on a worker thread: posts the installed versionCode to the server, reads the reply through
 * TaskReply.ok, and posts an update dialog to the UI thread only when the reply's version is
 * greater than versionCode. A refused or missing reply ends with TaskReply's toast, and a reply
 * without version or url is only logged.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.example.fenhong.R;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest app version. When it is newer than versionCode, a dialog offers
 * to open the download address.
 */
public class AndroidLoginVersionTask implements Runnable {

	private final Activity activity;
	private final int versionCode;

	public AndroidLoginVersionTask(Activity activity, int versionCode) {
		this.activity = activity;
		this.versionCode = versionCode;
	}

	@Override
	public void run() {
		RestClient.connect_version(URL_UTIL.serverUrl() + "android_version", versionCode + "");
		JSONObject json = TaskReply.ok(activity, RestClient.feed, "版本检测失败");
		if (json == null)
			return;
		try {
			final int version = json.getInt("version");
			final String url = json.getString("url");
			// Equal or lower versions end here, so with versionCode 12 a reply of 12 shows nothing
			// and a reply of 13 shows the dialog.
			if (version <= versionCode)
				return;
			activity.runOnUiThread(() -> new AlertDialog.Builder(activity, R.style.PDTheme)
					.setTitle("版本更新")
					.setMessage("发现新版本（" + version + "），是否现在更新？")
					.setPositiveButton(R.string.positive, (dialog, which) -> activity
							.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
					.setNegativeButton(R.string.negative, null)
					.show());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
