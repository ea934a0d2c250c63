package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.Seed;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User logs in successfully and it is directed to show his seed list. In this
 * task it sends the username and password to Server and retrieve seed
 * information from Server (as a json format) and it updates the UI
 * simultaneously.
 * 
 * <p>get initial seed data </p>
 *
 **/
public class SyncSeedListTask implements Runnable {
	private String username;
	private String password;
	private ArrayList<Seed> seedlist_not_support;
	private ArrayList<Seed> seedlist_support;
	private ArrayList<Bonus_Stage> stage_list;
	private ArrayList<Favorite> favorite_list;
	private ArrayList<Discovery>  discovery_list;
	private ListView listView;
	private Activity activity;
	private String user_id;
	private int num_supported;
	private int num_not_supported;

	/**
	 * User logs in successfully and it is directed to show his seed list. In
	 * this task it sends the username and password to Server and retrieve seed
	 * information from Server (as a json format) and it updates the UI
	 * simultaneously.
	 * 
	 * @param activity
	 *            activity creates the thread
	 * @param username
	 *            username of current user
	 * @param password
	 *            password of current user
	 * @param listView
	 *            listview resource of activity UI
	 */
	public SyncSeedListTask(Activity activity, String username,
			String password, ListView listView) {
		this.seedlist_not_support = new ArrayList<Seed>();
		this.seedlist_support = new ArrayList<Seed>();
		this.stage_list = new ArrayList<Bonus_Stage>();
		this.favorite_list = new ArrayList<Favorite>();
		this.discovery_list= new ArrayList<Discovery>();
		this.num_supported = 0;
		this.num_not_supported = 0;
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
	}

	/**
	 * Runs on a worker thread. It sends the request and parses the reply here, writes the local
	 * database here, then posts the list building to the UI thread. The database is written only
	 * if no step threw.
	 */
	@Override
	public void run() {
		boolean exception = false;
		try {
			RestClient.connect_sync_seed_list(
					URL_UTIL.serverUrl() + "sync_seed_list", username, password);

		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}
		// The reply is read from the static RestClient.feed, not returned by the call. It is read
		// even when the request threw, and the exception flag then keeps the database untouched.
		String feed = RestClient.feed;
		if (feed != null) {
			Log.i("PostExecute: ", feed);
			JSONObject json = null;
			// Starts empty, so a reply that is not valid JSON matches neither "1" nor "0". In that
			// case neither a list nor a toast is shown.
			String status = "";
			try {
				json = new JSONObject(feed);
				status = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				exception = true;
			}
			if (status.equals("1")) {
				Log.e("Submit Code", "Result: " + status);
				try {
					// getJSONArray throws when a key is absent, so all five arrays must be in the
					// reply. A missing one abandons the remaining parsing and blocks every
					// database write below.
					JSONArray seeds_j_not_support = json
							.getJSONArray("not_supporting_seeds");
					JSONArray seeds_j_support = json
							.getJSONArray("supporting_seeds");
					JSONArray stages_j = json.getJSONArray("stage_list");
					JSONArray favorites_j = json.getJSONArray("favorite_list");
					JSONArray discovery_j = json.getJSONArray("discovery_list");
					
															
					if (seeds_j_not_support != null) {
						Log.e("Test Json", "seeds_j is not null");
						int size = seeds_j_not_support.length();
						for (int i = 0; i < size; i++) {
							JSONObject single_seed_json = new JSONObject(
									seeds_j_not_support.get(i).toString());
							Log.e("Test Json",
									"Json String: "
											+ seeds_j_not_support.get(i)
													.toString());
							seedlist_not_support.add(Seed
									.convertFromJSONSeed(single_seed_json));
						}
					}
					if (seeds_j_support != null) {
						Log.e("Test Json", "seeds_j is not null");
						int size = seeds_j_support.length();
						for (int i = 0; i < size; i++) {
							JSONObject single_seed_json = new JSONObject(
									seeds_j_support.get(i).toString());
							Log.e("Test Json",
									"Json String: "
											+ seeds_j_support.get(i).toString());
							seedlist_support.add(Seed
									.convertFromJSONSeed(single_seed_json));
						}
					}
					
					if (stages_j != null) {
						Log.e("Test Json", "stages_j is not null");
						int size = stages_j.length();
						for (int i = 0; i < size; i++) {
							JSONObject single_stage_json = new JSONObject(
									stages_j.get(i).toString());
							Log.e("Test Json",
									"Json String: "
											+ stages_j.get(i).toString());
							stage_list.add(Bonus_Stage
									.convertFromJSONStage(single_stage_json));
						}
					}
													
					if(favorites_j != null){
						Log.e("Test Json", "favorites_j is not null");
						int size = favorites_j.length();
						for (int i = 0; i < size; i++) {
							JSONObject single_favorite_json = new JSONObject(
									favorites_j.get(i).toString());
							Log.e("Test Json",
									"Json String: "
											+ favorites_j.get(i).toString());
							favorite_list.add(Favorite
									.convertFromJSONFavorite(single_favorite_json));
						}
					}
					
					/*get discovery*/
					if(discovery_j != null){
						Log.e("Test Json", "discovery_j is not null");
						int size = discovery_j.length();
						for (int i = 0; i < size; i++) {
							JSONObject single_discovery_json = new JSONObject(
									discovery_j.get(i).toString());
							Log.e("Test Json",
									"Json String: "
											+ discovery_j.get(i).toString());
							discovery_list.add(Discovery
									.convertFromJSONDiscovery(single_discovery_json));
						}
					}
																															
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}

				// The writes happen here, before the UI runnable is posted, so db.get_seeds() on
				// the UI thread reads the data just saved.
				final DatabaseImp db = new DatabaseImp(activity);
				db.open();
				if (!exception) {
					// Seeds, stages and discoveries are cleared before saving, so those tables
					// reflect the latest reply instead of accumulating rows.
					db.clear_seed_list();
					db.save_seeds_server_to_db(seedlist_not_support,seedlist_support);
					
					db.clear_bonus_stage_list();
					db.save_stages_server_to_db(stage_list);
					
					/*save all the favorites to db*/
					db.save_favorites_server_to_db(favorite_list);
					
					/*save discovery list to db*/
					db.clear_discovery();
					db.save_discovery_list(discovery_list);
				} else {
					Log.i("SyncSeedListTask", "Exception true");
				}

				// The list itself is built by showList, which SysSeedListInvitationTask replaces.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showList(db);
					}

				});
			} else if (status.equals("0")) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Holds the worker for one second whenever a reply arrived, whatever its status.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// No reply at all: only the connection error toast is shown.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * Shows the seed list from the database just written: the "已支持" header and the supported
	 * seeds. Runs on the UI thread.
	 */
	void showList(DatabaseImp db) {
		final ArrayList<Seed> seed_list = db.get_seeds();				
		
							
		// This count decides whether the header row is added and how many rows the
		// list shows.
		for(Seed seed : seed_list){
			if(seed.getSupported()==1){
				num_supported++;
			}
		}
		
		/*add the "supported" category to the head of the seed list 
		 * if there are supported seeds*/
		if(num_supported!=0){
			// Placeholder seed with id 0 inserted at index 0, so it becomes the
			// first row of the list.
			Seed top_seed = new Seed();
			top_seed.setName("已支持");
			top_seed.setId(0l);
			seed_list.add(0, top_seed);
		}
		
								
		final String[] from = new String[] { "name", "id",
				"amount", "date" };
		final int[] to = new int[] { R.id.textView1, R.id.textView2,
				R.id.textView3, R.id.tv_date };

		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

		// Builds num_supported + 1 rows: index 0 and the entries after it. With 3
		// supported seeds, indices 0 to 3 are shown; an empty list shows none.
		for(int i=0;i<num_supported+1 && i<seed_list.size();i++){
			Bonus_Stage stage = db.get_stage_with_seedid(seed_list
					.get(i).getId());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", seed_list.get(i).getName());
			map.put("id",
					Long.toString(seed_list.get(i).getId()));
			map.put("amount",
					Double.toString(stage.getAmount()));
			// The expired state is compared as the string "true", not as a
			// boolean.
			if (stage.getExpired().equals("true")) {
				map.put("date", "已过期");
			} else {
				Date now = new Date();								
				Date expire_date = stage.getExpire_date();
				// Any exception here, such as a null expire date, is swallowed.
				// The row is still added, but without a "date" entry.
				try {
					long diff = expire_date.getTime()
							- now.getTime();
					// Splits the remaining milliseconds into whole days and
					// leftover hours. For example, 90,000,000 ms gives 1 day
					// (86,400,000 ms) plus 1 hour.
					long days = diff / (1000 * 60 * 60 * 24);
					long hours = (diff - (1000 * 60 * 60 * 24
							* days)) / (1000 * 60 * 60);
					// When less than one hour is left in total, the short message
					// replaces a "0 days 0 hours" text.
					if (days == 0l && hours < 1l) {
						map.put("date", "还有不到1小时结束分红");
					} else {
						map.put("date", "还有" + days + "天"
								+ hours + "小时结束分红");
					}
				} catch (Exception e) {
				}
			}
			mylist.add(map);

		}
		SimpleSeedAdapter mSchedule = new SimpleSeedAdapter(
				activity, mylist, R.layout.custom_row_view,
				from, to);
		listView.setAdapter(mSchedule);
		db.close();
	}
}
