/*
 * Builds each row by joining a stored invitation with its sender, its seed and the seed's bonus
 * stage. The fetched invitation and user lists replace the stored invitations before the rows are
 * drawn again. Database reads and list-view updates happen on the UI thread, and only the network
 * call and the saving run on the worker thread.
 */
package com.pelronex.tabs;

import android.util.Log;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleInvitationAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Invitations;
import com.pelronex.models.Userd;
import com.pelronex.tasks.ComparatorRecordDate;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A tab of ReceiverMainActivity: the invitations received by the user, filtered by "flag".
 * Shows the stored rows, and when online refreshes them from sync_invitation_list first.
 */
public class ReceiveInvitationActivity extends SendInvitationActivity {

	@Override
	protected void load(final String username, final String password, Long userid) {
		// Stored rows are shown at once so the tab is not empty while the fetch runs. When offline
		// they are all that is shown.
		showRows(username);
		if (!new Networking(getApplicationContext()).isNetworkOnline())
			return;
		new Thread(new Runnable() {
			public void run() {
				try {
					RestClient.connect_sync_invitation_list(URL_UTIL.serverUrl() + "sync_invitation_list",
							username, password);
					// The reply is read from RestClient.feed, which the connect call fills, so
					// this must follow that call.
					JSONObject json = new JSONObject(RestClient.feed);
					if (!json.getString("status").equals("1"))
						return;
					JSONArray invitations_j = json.getJSONArray("invitation_list");
					JSONArray users_j = json.getJSONArray("users");
					ArrayList<Invitations> invitations = new ArrayList<Invitations>();
					ArrayList<Userd> users = new ArrayList<Userd>();
					for (int i = 0; i < invitations_j.length(); i++)
						invitations.add(Invitations.convertFromJSONInvitations(invitations_j.getJSONObject(i)));
					for (int i = 0; i < users_j.length(); i++)
						users.add(Userd.convertFromJSONUserd(users_j.getJSONObject(i)));
					DatabaseImp db = new DatabaseImp(ReceiveInvitationActivity.this);
					db.open();
					// Stored invitations are cleared only after the whole reply has parsed, so a
					// parse error leaves them in place. The new lists are then saved.
					db.clear_invitation();
					db.save_invitations_list(invitations);
					db.save_userd_list(users);
					db.close();
					// showRows touches the list view, so it is posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							showRows(username);
						}
					});
				} catch (Exception e) {
					Log.e("ReceiveInvitation", e.toString());
				}
			}
		}).start();
	}

	private void showRows(String username) {
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (Invitations invitation : db.get_received_invitation_list(username)) {
			Userd sender = db.get_nickname_with_id(invitation.getSender_id());
			if (sender == null || db.get_seed_with_id(invitation.getSeed_id()) == null)
				continue;
			String replied = invitation.getReplied();
			// flag "0" keeps both reply states, "1" keeps only "true" and "2" keeps only "false".
			// For example, replied "false" with flag "1" fails both tests and is skipped, and any
			// other replied value is always skipped.
			if (!(replied.equals("true") && (flag.equals("0") || flag.equals("1")))
					&& !(replied.equals("false") && (flag.equals("0") || flag.equals("2"))))
				continue;
			HashMap<String, String> map = new HashMap<String, String>();
			String nickname = sender.getNickname();
			if (nickname == null || nickname.equals(""))
				nickname = sender.getAccount().substring(0, 3);
			map.put("nickname", nickname + "邀请我");
			map.put("seedname", db.get_seedname_with_id(invitation.getSeed_id()));
			map.put("seedid", "" + invitation.getSeed_id());
			map.put("flag", flag);
			map.put("profile_img", sender.getProfile_img());
			map.put("userid", "" + sender.getId());
			Bonus_Stage stage = db.get_stage_with_seedid(invitation.getSeed_id());
			map.put("amount", "" + stage.getAmount());
			map.put("date1", new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(invitation.getDate())
					+ (replied.equals("true") ? "  已接受" : "  未接受"));
			if (stage.getExpired().equals("true")) {
				map.put("date2", "已过期");
			} else if (stage.getExpire_date() != null) {
				long diff = stage.getExpire_date().getTime() - new Date().getTime();
				// The difference is split into whole days, then whole hours of what is left. A
				// diff of 90,000,000 ms gives days 1 and hours 1. A diff under 3,600,000 ms gives
				// days 0 and hours 0, which selects the under-one-hour text.
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff - 1000 * 60 * 60 * 24 * days) / (1000 * 60 * 60);
				map.put("date2", days == 0l && hours < 1l ? "还有不到1小时结束分红"
						: "还有" + days + "天" + hours + "小时结束分红");
			}
			list.add(map);
		}
		db.close();
		Collections.sort(list, new ComparatorRecordDate());
		// from and to pair by index, so a new field needs its key and its view id at the same
		// position in both arrays.
		listView.setAdapter(new SimpleInvitationAdapter(this, list, R.layout.custom_invitation_view,
				new String[] { "seedname", "nickname", "seedid", "flag", "profile_img", "userid",
						"amount", "date1", "date2" },
				new int[] { R.id.seedname, R.id.nickname, R.id.seedid, R.id.flag, R.id.profile_img,
						R.id.userid, R.id.amount, R.id.date1, R.id.date2 }));
	}
}
