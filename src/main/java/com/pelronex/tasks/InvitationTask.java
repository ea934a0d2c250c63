/*
 * Posts the username, password, seed id and contact to the invitation endpoint through SubmitTask,
 * which shows the dialog, disables the view and checks the status. Only a status "1" reply reaches
 * done, which shows a toast and reads nothing from the reply.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONObject;

/** Sends an invitation for a seed to the entered contact. */
public class InvitationTask extends SubmitTask {

	private final String username;
	private final String password;
	private final String seedId;
	private final String contact;

	public InvitationTask(Activity activity, String username, String password, String seedId,
			String contact, View v, ProgressDialog pd) {
		super(activity, v, pd, "邀请失败");
		this.username = username;
		this.password = password;
		this.seedId = seedId;
		this.contact = contact;
	}

	@Override
	void request() {
		RestClient.connect_invitation(URL_UTIL.serverUrl() + "invitation", username, password,
				seedId, contact);
	}

	@Override
	void done(JSONObject json) {
		Toast.makeText(activity, "邀请已发送", Toast.LENGTH_SHORT).show();
	}
}
