package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shape of the tasks started with execute(): a progress dialog shows and the tapped view is
 * disabled while the request runs; then status "1" goes to done, status "0" shows the refused
 * toast and no reply shows "连接异常".
 */
abstract class SubmitTask extends AsyncTask<Void, Void, String> {

	protected final Activity activity;
	private final View v;
	private ProgressDialog pd;
	private final String refused;

	SubmitTask(Activity activity, View v, ProgressDialog pd, String refused) {
		this.activity = activity;
		this.v = v;
		this.pd = pd;
		this.refused = refused;
	}

	/** Sends the request, leaving the reply in RestClient.feed. Runs on the worker thread. */
	abstract void request();

	/** Handles a reply with status "1" on the UI thread. */
	abstract void done(JSONObject json) throws JSONException;

	@Override
	protected void onPreExecute() {
		// The callers pass a dialog field that is still null, so the task makes its own.
		if (pd == null)
			pd = new ProgressDialog(activity);
		pd.setMessage("提交中...");
		pd.setCancelable(false);
		pd.show();
		v.setEnabled(false);
	}

	@Override
	protected String doInBackground(Void... params) {
		request();
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String feed) {
		pd.dismiss();
		v.setEnabled(true);
		JSONObject json = TaskReply.ok(activity, feed, refused);
		if (json == null)
			return;
		try {
			done(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
