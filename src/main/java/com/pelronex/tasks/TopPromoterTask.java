/*
 * Runs on a worker thread: posts the credentials to the top promoter endpoint and, on a status "1"
 * reply, turns each promoter_list entry into a row whose account and amount fill the platform's
 * two-line list item. The adapter is set on the UI thread.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelronex.models.Promoter;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Lists the top promoters from the server: account and amount per row. */
public class TopPromoterTask implements Runnable {

	private final Activity activity;
	private final String username;
	private final String password;
	private final ListView listView;

	public TopPromoterTask(Activity activity, String username, String password, ListView listView) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
	}

	@Override
	public void run() {
		RestClient.connect_user_list(URL_UTIL.serverUrl() + "top_promoter", username, password);
		JSONObject json = TaskReply.ok(activity, RestClient.feed, "获取失败");
		if (json == null)
			return;
		final ArrayList<HashMap<String, String>> list = new ArrayList<>();
		try {
			JSONArray promoters_j = json.getJSONArray("promoter_list");
			for (int i = 0; i < promoters_j.length(); i++) {
				Promoter promoter = Promoter.convertFromJSONPromoter(promoters_j.getJSONObject(i));
				HashMap<String, String> map = new HashMap<>();
				map.put("account", promoter.getAccount());
				// The amount becomes text by string concatenation, so the row shows its Java
				// string form.
				map.put("amount", promoter.getAmount() + "");
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activity.runOnUiThread(() -> listView.setAdapter(new SimpleAdapter(activity, list,
				android.R.layout.simple_list_item_2, new String[] { "account", "amount" },
				new int[] { android.R.id.text1, android.R.id.text2 })));
	}
}
