/*
 * Fetches a user's bonus, withdrawal and withdraw-account records from the sync_transaction_list
 * endpoint and shows them in a ListView. The reply is read from the static RestClient.feed field
 * and parsed into three model lists. When nothing failed, those lists replace the matching local
 * database tables. A runnable posted to the UI thread then reads the records back from the
 * database, builds one map per row in the shape that flag selects, and binds them to listView
 * through an adapter. The database handle is opened on the calling thread and closed at the end of
 * that UI runnable.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimplePelronexAdapter;
import com.pelronex.layout.SimpleRecordAdapter;
import com.pelronex.models.Bonus;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SyncBonusListTask implements Runnable {

	private Activity activity;
	private String username;
	private String password;
	/**
	 * Selects which rows the UI step builds (see the flag comment in run); values outside 0–3
	 * build nothing.
	 */
	private int flag;
	private ListView listView;
	/**
	 * These lists are filled only during run and are used only to write the database; the UI step
	 * reads from the database instead.
	 */
	private ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
	private ArrayList<Withdraw> withdraw_list = new ArrayList<Withdraw>();
	private ArrayList<WithdrawAccount> withdraw_account_list = new ArrayList<WithdrawAccount>();

	public SyncBonusListTask(Activity activity, String username,
			String password, int flag, ListView lv) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = lv;
		this.flag = flag;
	}

	@Override
	public void run() {
		// Set by a network or JSON failure. It blocks the database overwrite but not the UI
		// refresh, which then shows the rows already stored.
		boolean exception = false;

		try {
			RestClient.connect_sync_record_list(URL_UTIL.serverUrl()
					+ "sync_transaction_list", username, password);

		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}
		String result = RestClient.feed;
		if (result != null) {
			Log.i("PostExecute: ", result);
			JSONObject json = null;
			// Starts empty so that a reply that fails to parse matches neither branch; no toast is
			// shown and only the one-second pause follows.
			String code = "";
			try {
				json = new JSONObject(result);

				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				exception = true;
			}
			if (code.equals("1")) {
				Log.e("Submit Code", "Result: " + code);
				try {

					// A missing key throws JSONException, which skips all three loops and sets
					// exception, so no table is overwritten.
					JSONArray bonus_list_j = json.getJSONArray("bonus_list");
					JSONArray withdraw_j = json.getJSONArray("withdraw_list");
					JSONArray withdraw_account_j = json
							.getJSONArray("withdraw_account_list");

					if (bonus_list_j != null) {
						Log.e("Test Json", "bonus_list_j is not null");
						int len = bonus_list_j.length();
						for (int j = 0; j < len; j++) {
							// Each element is turned back into text and parsed again as a
							// JSONObject before the model converter reads it.
							JSONObject object = new JSONObject(bonus_list_j
									.get(j).toString());
							Log.e("Test Json",
									"Json String: "
											+ bonus_list_j.get(j).toString());
							bonus_list.add(Bonus
									.convertFromJSONBonus(object));
						}
					}

					if (withdraw_account_j != null) {
						Log.e("Test Json", "withdraw_account_j is not null");
						int len = withdraw_account_j.length();
						for (int j = 0; j < len; j++) {
							JSONObject object = new JSONObject(
									withdraw_account_j.get(j).toString());
							Log.e("Test Json",
									"Json String: "
											+ withdraw_account_j.get(j)
													.toString());
							withdraw_account_list
									.add(WithdrawAccount
											.convertFromJSONWithdrawAccount(object));
						}
					}

					if (withdraw_j != null) {
						Log.e("Test Json", "withdraw_j is not null");
						int len = withdraw_j.length();
						for (int j = 0; j < len; j++) {
							JSONObject object = new JSONObject(withdraw_j
									.get(j).toString());
							Log.e("Test Json",
									"Json String: "
											+ withdraw_j.get(j).toString());
							withdraw_list.add(Withdraw
									.convertFromJSONWithdraw(object));
						}
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					exception = true;
				}
				
				final DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// Each table is cleared and then saved only when every earlier step succeeded, so
				// a partial parse never replaces stored data.
				if (exception == false) {
					db.clear_bonus();
					db.save_bonus_server_to_db(bonus_list);
					db.clear_withdraw_list();
					db.save_withdraw_list(withdraw_list);
					// The withdraw-account table is cleared only when it exists, but the save
					// below is called either way.
					if (db.isTableExists("WithdrawAccountTable"))
						db.clear_withdraw_account();
					db.save_withdraw_account_to_db(withdraw_account_list);
					
				} else
					Log.i("SyncBonusListTask", "Exception true");

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The user id comes from the "mypref" preferences and is 0 when not
						// stored; it filters which bonuses are read.
						Long user_id = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE).getLong("userid", 0);
						
						// This local list hides the field of the same name, so rows come from the
						// database even when the server data was not saved.
						ArrayList<Withdraw> withdraw_list=db.get_withdraw_list();
						ArrayList<Bonus> bonus_in_list = db.get_bonus_in_list(user_id);
						
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						
						// flag: 0 = bonuses and withdrawals, 1 = withdrawals, 2 = bonuses, 3 = bonuses per seed
				    	if (flag == 0)
				    	{
				    		// A bonus whose seed is not found in the database is left out of the
				    		// rows.
				    		for (Bonus bonus : bonus_in_list) {
								if (db.get_seed_with_id(bonus.getSeed_id()) != null) {
									HashMap<String, String> recordMap = new HashMap<String, String>();
									recordMap.put("name",
											db.get_seedname_with_id(bonus.getSeed_id()));
									// The date text carries a type suffix after two spaces, e.g.
									// "2020-01-05 10:00:00  分红".
									recordMap.put("date", new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss").format(bonus.getDate()) + "  分红");
									recordMap.put("id", bonus.getSeed_id() + "");
									recordMap.put("type", "分红");
									recordMap.put("amount", "+" + bonus.getAmount());
									list.add(recordMap);
								}
							}
				    		
				    		for (Withdraw withdraw : withdraw_list) {
								WithdrawAccount account = db.get_withdraw_account_with_id(withdraw.getAccount_id());
								if (account != null){
									String name = "";
									// Maps a bank code to a display name; an unknown code leaves
									// the name empty but the row is still added.
									if (account.getBank().equals("abc"))
		                                name = "中国农业银行";
		                            else if (account.getBank().equals("boc"))
		                            	name = "中国银行";
		                            else if (account.getBank().equals("icbc"))
		                            	name = "中国工商银行";
		                            else if (account.getBank().equals("ccb"))
		                            	name = "中国建设银行";
		                            else if (account.getBank().equals("cmb"))
		                            	name = "招商银行";
							    	HashMap<String, String> recordMap = new HashMap<String, String>();
							    	// Shows the last four characters of the account number, e.g.
							    	// "6222001234" gives "1234".
							    	recordMap.put("name", name+"  尾号"+account.getAccount_no().substring(account.getAccount_no().length() - 4));
							    	recordMap.put("date", new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss").format(withdraw.getDate()) + "  提现");
									recordMap.put("id", withdraw.getId() + "");
									recordMap.put("type", "提现");
									// A "Rejected" withdrawal shows its amount without a sign, and
									// every other status gets a leading "-", e.g. "50" becomes
									// "-50".
									if (withdraw.getWithdraw_status().equals("Rejected"))
							              recordMap.put("amount",  withdraw.getAmount());
									else
										recordMap.put("amount", "-" + withdraw.getAmount());
									list.add(recordMap);
								}
							}
				    		
				    		// Bonus and withdrawal rows are merged into one list and then ordered
				    		// by ComparatorDate.
				    		ComparatorDate c = new ComparatorDate();  
							Collections.sort(list, c);
							
							// Keys and view ids pair up by position: name to textView1, date to
							// textView3, id to id, type to type, amount to tv_amount.
							SimpleAdapter adapter = new SimpleRecordAdapter(activity, list,
									R.layout.custom_record_total_view, new String[] {
											"name", "date", "id", "type", "amount" },
									new int[] { R.id.textView1, R.id.textView3, R.id.id, R.id.type,
											R.id.tv_amount });
							listView.setAdapter(adapter);
						}
						
				    	// The flag checks are separate ifs, but they compare one value, so at most
				    	// one block runs.
				    	if (flag == 1)
				    	{
				    		
				    		for (Withdraw withdraw : withdraw_list) {
								WithdrawAccount account = db.get_withdraw_account_with_id(withdraw.getAccount_id());
								if (account != null){
									String name = "";
									if (account.getBank().equals("abc"))
		                                name = "中国农业银行";
		                            else if (account.getBank().equals("boc"))
		                            	name = "中国银行";
		                            else if (account.getBank().equals("icbc"))
		                            	name = "中国工商银行";
		                            else if (account.getBank().equals("ccb"))
		                            	name = "中国建设银行";
		                            else if (account.getBank().equals("cmb"))
		                            	name = "招商银行";
							    	HashMap<String, String> recordMap = new HashMap<String, String>();
							    	recordMap.put("name", name+"  尾号"+account.getAccount_no().substring(account.getAccount_no().length() - 4));
							    	recordMap.put("date", new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss").format(withdraw.getDate()) + "  提现");
									recordMap.put("id", withdraw.getId() + "");
									recordMap.put("type", "提现");
									if (withdraw.getWithdraw_status().equals("Rejected"))
							              recordMap.put("amount",  withdraw.getAmount());
									else
										recordMap.put("amount", "-" + withdraw.getAmount());
									list.add(recordMap);
								}
							}
				    		
				    		ComparatorDate c = new ComparatorDate();  
							Collections.sort(list, c);
							
							SimpleAdapter adapter = new SimpleRecordAdapter(activity, list,
									R.layout.custom_record_total_view, new String[] {
											"name", "date", "id", "type", "amount" },
									new int[] { R.id.textView1, R.id.textView3, R.id.id, R.id.type,
											R.id.tv_amount });
							listView.setAdapter(adapter);
						
						}
				    	
				    	if (flag == 2)
				    	{
				    		for (Bonus bonus : bonus_in_list) {
								if (db.get_seed_with_id(bonus.getSeed_id()) != null) {
									HashMap<String, String> recordMap = new HashMap<String, String>();
									recordMap.put("name",
											db.get_seedname_with_id(bonus.getSeed_id()));
									recordMap.put("date", new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss").format(bonus.getDate()) + "  分红");
									recordMap.put("id", bonus.getSeed_id() + "");
									recordMap.put("type", "分红");
									recordMap.put("amount", "+" + bonus.getAmount());
									list.add(recordMap);
								}
							}
				    		
				    		// Only bonus rows are sorted here, using the same comparator as the
				    		// combined view.
				    		ComparatorDate c = new ComparatorDate();  
							Collections.sort(list, c);
							
				    		SimpleAdapter adapter = new SimpleRecordAdapter(activity, list,
									R.layout.custom_record_total_view, new String[] {
											"name", "date", "id", "type", "amount" },
									new int[] { R.id.textView1, R.id.textView3, R.id.id, R.id.type,
											R.id.tv_amount });
							listView.setAdapter(adapter);
						}
					
				    	if (flag == 3)
				    	{
				    		for (Bonus bonus : bonus_in_list) {
								if (db.get_seed_with_id(bonus.getSeed_id()) != null) {
									HashMap<String, String> recordMap = new HashMap<String, String>();
									recordMap.put("name",
											db.get_seedname_with_id(bonus.getSeed_id()));
									// This view keys rows by seed_id, has no date or type, and is
									// not sorted.
									recordMap.put("seed_id", bonus.getSeed_id() + "");
									recordMap.put("amount", "+" + bonus.getAmount());
									list.add(recordMap);
								}
							}
				    		SimpleAdapter adapter = new SimplePelronexAdapter(activity, list,
									R.layout.custom_own_pelronex_view, new String[] {
											"name", "seed_id", "amount" },
									new int[] { R.id.name, R.id.seed_id,
											R.id.amount });

							listView.setAdapter(adapter);
							// An empty list hides listView and shows linearLayout2 instead, and a
							// non-empty list does the reverse.
							listView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
							activity.findViewById(R.id.linearLayout2).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
						}

				    	// Closes the handle opened on the worker thread after all reads, whichever
				    	// flag ran.
				    	db.close();
					}
				});

			} else if (code.equals("0"))
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
					}
				});
			try {
				// Holds the calling thread for one second after the UI work is posted; an
				// interruption is only printed.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});

	}

}
