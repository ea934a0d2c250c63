/*
 * Posts the username and password through SubmitTask. A status "1" reply reaches done on the UI
 * thread, which saves the credentials and the reply's userid in the "mypref" preferences, then
 * starts MainActivity on tab "0" and finishes the login screen.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.pelronex.main.MainActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in. On success the credentials and user id are stored in "mypref" and Home opens, told
 * by activity_from "CheckAccount" to check the app version.
 */
public class LoginTask extends SubmitTask {

	private final String username;
	private final String password;

	public LoginTask(Activity activity, String username, String password, View v,
			ProgressDialog pd) {
		super(activity, v, pd, "用户名或密码错误");
		this.username = username;
		this.password = password;
	}

	@Override
	void request() {
		RestClient.connect_login(URL_UTIL.serverUrl() + "login", username, password);
	}

	@Override
	void done(JSONObject json) throws JSONException {
		SharedPreferences.Editor editor = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit();
		editor.putString("username", username);
		editor.putString("password", password);
		// A reply without userid throws here before commit, so nothing is saved and Home does not
		// open; SubmitTask only logs the exception.
		editor.putLong("userid", json.getLong("userid"));
		editor.commit();

		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		intent.putExtra("activity_from", "CheckAccount");
		activity.startActivity(intent);
		activity.finish();
	}
}
