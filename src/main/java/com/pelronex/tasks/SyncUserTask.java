/*
 * Fetches the user's money totals and person record from the server on a worker thread. On the UI
 * thread it then caches the totals in the "mypref" preferences, replaces the stored person and
 * shows the computed money. Both constructors preload the totals from the same preferences, so the
 * fields hold the last saved values until run() overwrites them. The exception field is set by the
 * worker and read by the posted Runnable, which saves only when no step failed.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Person;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Fetches the user's account totals and person data from the Server, stores
 * them locally and shows the resulting money in the UI.
 *
 **/
public class SyncUserTask implements Runnable {
	private String username;
	private String password;
	/**
	 * Null when built with the activity_from constructor; the money is then still computed and
	 * saved but not shown.
	 */
	private TextView account;

	private Activity activity;
	/**
	 * Shared between run() and the UI Runnable; once a connection or JSON error sets it, nothing
	 * is saved and account keeps its old text.
	 */
	private boolean exception=false;
	private Person person;
	private String total_in;
	private String total_out;
	private String balance;
	private String total_pending_withdraw;
	private String activity_from;
	private String money;
	
	/**
	 * Fetches the user's account totals from the Server and shows the
	 * resulting money in the given text view.
	 * @param activity
	 *            activity create the task
	 * @param username
	 *            username of current user
	 * @param password
	 *            password of current user
	 * @param account
	 *            account information in UI
	 */

	public SyncUserTask(Activity activity, String username, String password, TextView account) {

		this.activity = activity;
		this.username=username;
		this.password=password;
		this.account = account;
		this.activity_from="";
		
		this.person= new Person();
		
		
		final SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// Missing keys read as empty strings, which stay in the fields unless a successful sync
		// replaces them.
		total_in = sharedPref.getString("total_in","");
		total_out = sharedPref.getString("total_out", "");
		balance = sharedPref.getString("balance", "");
		total_pending_withdraw = sharedPref.getString(
				"total_pending_withdraw", "");
	}
	
	public SyncUserTask(Activity activity, String username, String password, String activity_from) {

		this.activity = activity;
		this.username=username;
		this.password=password;
		this.activity_from=activity_from;
		this.account =null;
		
		this.person= new Person();
		
		final SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		total_in = sharedPref.getString("total_in","");
		total_out = sharedPref.getString("total_out", "");
		balance = sharedPref.getString("balance", "");
		total_pending_withdraw = sharedPref.getString(
				"total_pending_withdraw", "");
	}
	
	public void run()
    {
    	
    	  try {
    	        RestClient.connect_sync_user(URL_UTIL.serverUrl()+ "sync_user", username, password);
    	        
    	    } catch(Exception e) {
    	    	Log.i("doInBackground: ", e.toString());
    	    	exception=true;
    	    }
    		
    		// Taken from the static RestClient.feed field, so it is shared with any other
    		// RestClient call; null leads to the connection-error toast.
    		String feed= RestClient.feed;
    	    if (feed!=null) {
    	    	 Log.i("PostExecute: ", feed);
    	    	 JSONObject json=null;
    	    	 // Stays empty if the feed is not valid JSON, so neither branch below runs and no
    	    	 // toast is shown.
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
    	    				 total_in= Double.toString(json.getDouble("total_in"));
    	    				 total_out= Double.toString(json.getDouble("total_out"));
    	    				 total_pending_withdraw=Double.toString(json.getDouble("total_pending_withdraw"));
    	    				 balance=json.getDouble("balance")+"";    	    				

    	    				// With balance 10.0, total_in 5.0, total_pending_withdraw 2.5 and
    	    				// total_out 3.0, money is 10 + 5 - 2.5 - 3 = 9.5, shown as "9.50".
    	    				money = String.format(Locale.US, "%.2f", Math.round((Double.parseDouble(balance)
    			 					+ Double.parseDouble(total_in)
    			 					- Double.parseDouble(total_pending_withdraw)
    			 					- Double.parseDouble(total_out)) * 100) / 100.0);// calculate
    			 // Rounded to two decimal places: "10.5" becomes "10.50", 0.19999999 becomes "0.20".
    	    				 // getJSONObject throws when "person" is missing, so the totals parsed
    	    				 // above are then never saved either.
    	    				 JSONObject person_j= json.getJSONObject("person");
    	    				 
    	    				 if(person_j != null){
    	    					 Log.e("Test Json", "person_j is not null");
    	    					this.person = Person.convertFromJSONPerson(person_j);    	    				
    		 					 Log.e("Test Json", "Json String:" + this.person.toString());
    	    				 }
    	    			 			    	    			 
    	    			 }
    	    			 catch(JSONException e)
    	    			 {
    	    			 	e.printStackTrace();
    	    			 	exception=true;
    	    			 }
    	    		
    	    			 // Storage writes and the text update both run on the UI thread, after
    	    			 // parsing has finished on the worker.
    	    			 activity.runOnUiThread(new Runnable()
    	        		    {
    	        		    public void run()
    	        		    {
    	        		    	if(!exception)
    		    	    	{
    			    	    	SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
    							SharedPreferences.Editor editor = sharedPref.edit();
    							editor.putString("total_in", SyncUserTask.this.total_in);
    							editor.putString("total_out", SyncUserTask.this.total_out);
    							editor.putString("balance", SyncUserTask.this.balance);
    							editor.putString("total_pending_withdraw", SyncUserTask.this.total_pending_withdraw);
    							editor.putString("person_id", person.getId()+"");
    			    	    	
    			    	    	// commit writes the preferences synchronously, before the person
    			    	    	// is stored in the database.
    			    	    	editor.commit();

    			    	    	final DatabaseImp db= new DatabaseImp(activity);
    			 	    		db.open();
    			 	    		
    			 	    		// An existing row with the same id is removed first, so
    			 	    		// save_person leaves a single stored copy of this person.
    			 	    		if(db.findPersonById(person.getId())!=null){
    			 	    			db.removePerson(person.getId());
    			 	    		}

    			 	    		db.save_person(person);
    			 	    		db.close();
    			 	    		
    			 	    		if(account!=null){
    			 	    			account.setText(money);
    			 	    		}
    			    	    }
    	    		    	else
    	    		    		Log.i("SyncUserTask", "Exception true");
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
    	    }else{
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
