package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.pelronex.main.MainActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits a scanned dividend code. When the server accepts it, Home opens with its share dialog
 * ("seedId", reply type "01") or its invite dialog ("invitation", reply type "02").
 */
public class CodeSubmitTask extends SubmitTask {

	private final String username;
	private final String password;
	private final String seedId;
	private final String role;
	private final String code;
	private final String type;

	/** activity_from is accepted for the caller's shape; the result always goes to Home. */
	public CodeSubmitTask(Activity activity, String username, String password, String seedId,
			String role, String code, String type, String activity_from, View v, ProgressDialog pd) {
		super(activity, v, pd, "分红码无效");
		this.username = username;
		this.password = password;
		this.seedId = seedId;
		this.role = role;
		this.code = code;
		this.type = type;
	}

	@Override
	void request() {
		RestClient.connect_code_submit(URL_UTIL.serverUrl() + "code_submit", username, password,
				seedId, role, code, type);
	}

	@Override
	void done(JSONObject json) throws JSONException {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		String replyType = json.getString("type");
		if (replyType.equals("01"))
			intent.putExtra("seedId", json.getString("seed_id"));
		else if (replyType.equals("02"))
			intent.putExtra("invitation", json.getString("seed_id"));
		activity.startActivity(intent);
		activity.finish();
	}
}
