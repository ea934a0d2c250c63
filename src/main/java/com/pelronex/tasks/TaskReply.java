package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Steps the small tasks share: reading the status of a reply and posting a toast to the UI
 * thread.
 */
final class TaskReply {

	private TaskReply() {
	}

	/**
	 * The reply when its status is "1". Otherwise it posts a toast, refused for status "0" and
	 * "连接异常" when there is no reply or no status, and returns null.
	 */
	static JSONObject ok(Activity activity, String feed, String refused) {
		JSONObject json = null;
		String status = "";
		if (feed != null) {
			Log.i("PostExecute: ", feed);
			try {
				json = new JSONObject(feed);
				status = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (status.equals("1"))
			return json;
		toast(activity, status.equals("0") ? refused : "连接异常");
		return null;
	}

	static void toast(final Activity activity, final String text) {
		activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
	}
}
