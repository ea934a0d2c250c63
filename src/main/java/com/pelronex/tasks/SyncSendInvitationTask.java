/*
 * Downloads the invitation list and related users from the server on a worker thread, replaces the
 * stored invitations with them, then builds the invitation rows on the UI thread from the
 * database. run() does the network call and JSON parsing and writes through DatabaseImp. It then
 * posts a Runnable that reads back the invitations for user_id, joins each with its sender, seed
 * and bonus stage, filters by flag and sorts before setting the adapter. The database opened in
 * run() stays open until that UI Runnable closes it.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleInvitationAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Invitations;
import com.pelronex.models.Userd;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the invitation list from the Server, stores it in the local
 * database and shows the invitations sent by the user in the list view.
 * 
 * <p>get send invitation from server </p>
 *
 **/
public class SyncSendInvitationTask implements Runnable {
	private String username;
	private String password;
	/**
	 * Filled from the "invitation_list" array in run() and written to the database only when no
	 * earlier step set the exception flag.
	 */
	private ArrayList<Invitations> invitations_list;
	/**
	 * Id passed to get_invitation_with_id when the rows are built, so the list shows stored
	 * invitations for this id rather than for username.
	 */
	private Long user_id;
	private ListView listView;
	private Activity activity;
	private ArrayList<Userd> userd_list;
	/**
	 * Chooses which invitations are listed: "0" shows both replied and unreplied ones, "1" only
	 * those whose replied value is "true", "2" only those with "false". It is also copied into
	 * every row under the "flag" key.
	 */
	private String flag;

	public SyncSendInvitationTask(Activity activity, String username,
			String password, Long user_id, String flag , ListView listView) {
		this.invitations_list = new ArrayList<Invitations>();
		this.userd_list = new ArrayList<Userd>();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.user_id=user_id;
		this.listView=listView;
		
		this.flag=flag;
	}
	
	
	
    public void run()
    {
    	boolean exception=false;
    	  try {
    	        RestClient.connect_sync_invitation_list(URL_UTIL.serverUrl()+"sync_invitation_list", username, password);
    	        
    	    } catch(Exception e) {
    	    	Log.i("doInBackground: ", e.toString());
    	    	exception=true;
    	    }

    		// The response is read from the static RestClient.feed field rather than from a return
    		// value, so it is shared with every other RestClient call; a null feed leads to the
    		// connection-error toast.
    		String feed= RestClient.feed;
    	    if (feed!=null) {
    	    	 Log.i("PostExecute: ", feed);
    	    	 JSONObject json=null;
    	    	 // Starts empty so that a feed which is not valid JSON matches neither "1" nor
    	    	 // "0": no toast, no database write and no list refresh follow.
    	    	 String status="";
    	    	 try {
					json = new JSONObject(feed);
					status= json.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
					exception=true;
				}
    	    		 if(status.equals("1")){
    	    			 Log.e("Submit Code", "Result: " + status);
    	    			 try{    	    				 
    	    				 JSONArray invitations_j= json.getJSONArray("invitation_list");    	    				
    	    				 JSONArray users_j= json.getJSONArray("users");
    	    				 
    	    				 if(invitations_j != null){
    	    					 Log.e("Test Json", "invitations_j is not null");
    	    					 int size = invitations_j.length();
    	    					 for(int i=0;i<size;i++){
    	    						 JSONObject invitation_json = new JSONObject(invitations_j.get(i).toString());
    	    						 Log.e("Test Json", "Json String: "+invitations_j.get(i).toString());
    	    						 invitations_list.add(Invitations.convertFromJSONInvitations(invitation_json));
    	    					 }
    	    				 }
    	    				 
    	    				 if(users_j != null){
    	    					 Log.e("Test Json", "users_j is not null");
    	    					 int size = users_j.length();
    	    					 for(int i=0;i<size;i++){
    	    						 JSONObject user_json = new JSONObject(users_j.get(i).toString());
    	    						 Log.e("Test Json", "Json String: "+users_j.get(i).toString());
    	    						 userd_list.add(Userd.convertFromJSONUserd(user_json));
    	    					 }
    	    				 }
    	    				 
    	    			 
    	    			 }catch(JSONException e)
    	    			 		{
    	    			 			e.printStackTrace();
    	    			 			exception=true;
    	    			 		}

    	    				// A failed connection or parse leaves exception set, so the stored
    	    				// invitations are kept as they were and the list below is still
    	    				// rebuilt from them.
    	    				final DatabaseImp db=new DatabaseImp(activity);
    	    	    			db.open();
    	    	    		if(!exception)
    			    	    {	db.clear_invitation();
    	    	    			db.save_invitations_list(invitations_list);
    	    	    			db.save_userd_list(userd_list);
    			    	    }
    	    	    	else
    	    	    		Log.i("SyncSeedListTask", "Exception true");
    			    	    
    	    	    	
    	    	    	activity.runOnUiThread(new Runnable(){
    	        		    public void run()
    	        		    {
    	        		    	ArrayList<Invitations> invitations = db.get_invitation_with_id(user_id);
    	        		    	
    	        		    	for(int i=0;i<invitations.size();i++){
    	        		    		Log.i("SendInvitation", "invitation num"+invitations.get(i).toString());
    	        		    	}
    	        		    	
    	        		    	 final String[] from = new String[] { "seedname", "nickname", "seedid", "amount", "date1", "date2", "profile_img","flag" };
    	        		    	  final int[] to = new int[] { R.id.seedname, R.id.nickname, R.id.seedid, R.id.amount, R.id.date1, R.id.date2, R.id.profile_img, R.id.flag};

    	        		    	  ArrayList<HashMap<String, String>> mylist_show = new ArrayList<HashMap<String, String>>();

    	        		    	  // A row is skipped when its sender is not among the stored users
    	        		    	  // or its seed is not stored, so the list can be shorter than
    	        		    	  // invitations.
    	        		    	  for(int i=0;i<invitations.size();i++){
    	        		    		  Userd person = db.get_nickname_with_id(invitations.get(i).getSender_id());
    	        		    		  if(person==null){
    	        		    			  continue;
    	        		    		  }
    	        		    		    if(db.get_seed_with_id(invitations.get(i).getSeed_id())!=null)
    	        		    		    {
    	        		    		    	HashMap<String, String> map1 = new HashMap<String, String>();
    	        		    		    	String nickname = db.get_nickname_with_id(invitations.get(i).getReceiver_account());
    	        		    		    	String profile_img = person.getProfile_img();
    	        		    		    	map1.put("profile_img", profile_img);
    	        		    		    	Bonus_Stage stage = db.get_stage_with_seedid(invitations.get(i).getSeed_id());
    	        		    		    	map1.put("amount", ""+stage.getAmount());
    	        		    		    	map1.put("flag", flag);
    	        		    		    	
    	        		    		    	String seedname = db.get_seedname_with_id(invitations.get(i).getSeed_id());
    	        		    		    	
    	        		    		    	// Without a stored nickname, the first three
    	        		    		    	// characters of the receiver account (or all of a
    	        		    		    	// shorter one) are shown. If the
    	        		    		    	// account is also empty, the row has no "nickname"
    	        		    		    	// entry.
    	        		    		    	if(nickname==null||nickname.equals(""))
    	        		    		    	{
    	        		    		    		if(!invitations.get(i).getReceiver_account().equals(""))
    	        		    		    		{
    	        		    		    			map1.put("nickname", "我邀请"+invitations.get(i).getReceiver_account().substring(0, Math.min(3, invitations.get(i).getReceiver_account().length())));

    	        		    		    		}
    	        		    		    	}
    	        		    		    	else
    	        		    		    	{
    	        		    		    		map1.put("nickname", "我邀请"+nickname);
    	        		    		    	}
    	        		    		    	// Remaining time is split into whole days and hours by
    	        		    		    	// integer division: a diff of 90,000,000 ms gives 1
    	        		    		    	// day and 1 hour, while 1,800,000 ms gives 0 and 0 and
    	        		    		    	// the under-one-hour text. A null expire date throws
    	        		    		    	// inside the try, and that row then has no "date2".
    	        		    		    	if(stage.getExpired().equals("true")){
    	        		    		    		map1.put("date2",  "已过期");
    	        		    		    	}
    	        		    		    	else{
    	        		    		    		Date now = new Date();								
    	        		    		    		Date expire_date = stage.getExpire_date();
    	        		    		    		try {
    	        		    		    			long diff = expire_date.getTime()
    	        		    		    					- now.getTime();
    	        		    		    			long days = diff / (1000 * 60 * 60 * 24);
    	        		    		    			long hours = (diff - (1000 * 60 * 60 * 24
    	        		    		    					* days)) / (1000 * 60 * 60);
    	        		    		    			if (days == 0l && hours < 1l) {
    	        		    		    				map1.put("date2",  "还有不到1小时结束分红");
    	        		    		    			} else {
    	        		    		    				map1.put("date2",  "还有" + days + "天"
    	        		    		    						+ hours + "小时结束分红");
    	        		    		    			}
    	        		    		    		} catch (Exception e) {
    	        		    		    		}
    	        		    		    	}
    	        		    		    	map1.put("seedname", seedname);
    	        		    		    	map1.put("seedid", ""+invitations.get(i).getSeed_id());
    	        		  
    	        		    		    	
    	        		    		    	// The two checks add the same map at most once, since
    	        		    		    	// replied cannot equal both "true" and "false"; with
    	        		    		    	// any other replied value the row is dropped for every
    	        		    		    	// flag.
    	        		    		    	if((flag.equals("0")||flag.equals("1"))&&invitations.get(i).getReplied().equals("true"))
    	        		    		    	{
    	        		    		    		SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    	        		    		    		String date=df.format(invitations.get(i).getDate())+"  已接受";
    	        		    		    		map1.put("date1", date);
    	        		    		    		mylist_show.add(map1);
    	        		    		    	}
    	        		    		    	if((flag.equals("0")||flag.equals("2"))&&invitations.get(i).getReplied().equals("false"))
    	        		    		    	{
    	        		    		    		SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    	        		    		    		String date=df.format(invitations.get(i).getDate())+"  未接受";
    	        		    		    		map1.put("date1", date);
    	        		    		    		mylist_show.add(map1);
    	        		    		    	}
    	        		    		    } 
    	        		    	  }
    	        		    	  // Closed only here, after all lookups, because these queries use
    	        		    	  // the database opened in run() on the worker thread.
    	        		    	  db.close();
    	        		    	  
    	        		    	  // Sorting is applied to the finished rows, after filtering, so
    	        		    	  // only the shown entries are ordered.
    	        		    	  ComparatorRecordDate c = new ComparatorRecordDate();
    	        		  		Collections.sort(mylist_show, c);
    	        		    	  
    	        		    	  SimpleInvitationAdapter mSchedule = new SimpleInvitationAdapter(activity,
    	        		    	          mylist_show, R.layout.custom_invitation_view, from,
    	        		    	          to);
    	        		    	  listView.setAdapter(mSchedule);
    	        		    }
    	        		  });
    	    		 }
    	    		 else if(status.equals("0")){
    	    			 activity.runOnUiThread(new Runnable()
    	        		    {
    	        		    public void run()
    	        		    {
    	        		        Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
    	        		    }
    	        		  });
    	    		 }
    	    		 	    		
    	    		 // Holds the worker thread for one second before run returns whenever feed was
    	    		 // not null, whatever the status was.
    	    		 try {
    	    			 Thread.sleep(1000);
    	    		 } catch (InterruptedException e) {
    	    				e.printStackTrace();
    	    		 }

    	    }
    	    else
    	    {
    	    	activity.runOnUiThread(new Runnable()
		    	  {
			    	    public void run()
			    	    {
			    	    	Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
			    	    }

			    });
    	    }
    }


}
