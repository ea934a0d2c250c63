/*
 * Runs on a worker thread: posts the credentials to the merchant code endpoint and, on a status
 * "1" reply, saves the returned invitation_code as a single row with used set to "false". It then
 * reloads the activity's listview_invitation from the database on the UI thread and shows a
 * success toast.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.InvitationRegister;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a new merchant invitation code, stores it as unused and refreshes the
 * activity's list of unused codes.
 */
public class PersonCommercialCodeTask implements Runnable {

	private final Activity activity;
	private final String username;
	private final String password;

	public PersonCommercialCodeTask(Activity activity, String username, String password) {
		this.activity = activity;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		RestClient.connect_user_list(URL_UTIL.serverUrl() + "person_commercial_code", username,
				password);
		JSONObject json = TaskReply.ok(activity, RestClient.feed, "生成失败");
		if (json == null)
			return;
		InvitationRegister code = new InvitationRegister();
		try {
			code.invitation_code = json.getString("invitation_code");
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply without invitation_code stores nothing and leaves the list unrefreshed.
			return;
		}
		code.used = "false";
		ArrayList<InvitationRegister> codes = new ArrayList<>();
		codes.add(code);
		DatabaseImp db = new DatabaseImp(activity);
		db.open();
		// The code is saved as a one-element list, through the same call the full sync uses.
		db.save_invitation_register_list(codes);
		db.close();
		activity.runOnUiThread(() -> {
			SyncRegInvitationListTask.showUnused(activity,
					(ListView) activity.findViewById(R.id.listview_invitation));
			Toast.makeText(activity, "生成成功", Toast.LENGTH_SHORT).show();
		});
	}
}
