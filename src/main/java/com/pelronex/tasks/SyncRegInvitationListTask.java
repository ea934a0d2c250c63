/*
 * Runs on a worker thread: posts the credentials to the sync endpoint, parses
 * invitation_register_list into InvitationRegister objects, then clears the stored codes and saves
 * the new ones. With flag 1 it then calls showUnused on the UI thread, which reads the unused
 * codes back from the database into the list view; any other flag only stores them.
 * PersonCommercialCodeTask reuses showUnused after it adds one code.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleCommercialAdapter;
import com.pelronex.models.InvitationRegister;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces the stored merchant invitation codes with the server's; flag 1 then lists the unused
 * ones.
 */
public class SyncRegInvitationListTask implements Runnable {

	private final Activity activity;
	private final String username;
	private final String password;
	private final ListView listView;
	private final int flag;

	public SyncRegInvitationListTask(Activity activity, String username, String password,
			ListView listView, int flag) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
		this.flag = flag;
	}

	@Override
	public void run() {
		RestClient.connect_user_list(URL_UTIL.serverUrl() + "sync_reg_invitation_list", username,
				password);
		JSONObject json = TaskReply.ok(activity, RestClient.feed, "同步失败");
		if (json == null)
			return;
		DatabaseImp db = new DatabaseImp(activity);
		db.open();
		try {
			// A reply that does not parse leaves the stored codes as they are.
			JSONArray codes_j = json.getJSONArray("invitation_register_list");
			ArrayList<InvitationRegister> codes = new ArrayList<>();
			// Every row is parsed before the table is cleared, so a bad entry at any index leaves
			// the old codes untouched, while an empty array clears them all.
			for (int i = 0; i < codes_j.length(); i++) {
				Log.e("Test Json", "Json String: " + codes_j.get(i).toString());
				codes.add(InvitationRegister.convertFromJSONInvitationRegister(codes_j.getJSONObject(i)));
			}
			db.clear_invitation_register();
			db.save_invitation_register_list(codes);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("SyncRegInvitationListTask", "Exception true");
		}
		// The database closes whether or not parsing failed, and with flag 1 the list is still
		// redrawn from whatever is stored.
		db.close();
		if (flag == 1)
			activity.runOnUiThread(() -> showUnused(activity, listView));
	}

	/**
	 * Lists the stored codes not used yet, in NotUsedCommercialActivity's rows. Also used by
	 * PersonCommercialCodeTask. Runs on the UI thread.
	 */
	static void showUnused(Activity activity, ListView listView) {
		DatabaseImp db = new DatabaseImp(activity);
		db.open();
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		// Each unused code becomes one row map whose single "commercial" key fills
		// R.id.commercial.
		for (InvitationRegister code : db.get_unused_invitation_register_list()) {
			HashMap<String, String> map = new HashMap<>();
			map.put("commercial", code.getInvitation_code());
			list.add(map);
		}
		db.close();
		listView.setAdapter(new SimpleCommercialAdapter(activity, list,
				R.layout.custom_not_used_commercial, new String[] { "commercial" },
				new int[] { R.id.commercial }));
	}
}
