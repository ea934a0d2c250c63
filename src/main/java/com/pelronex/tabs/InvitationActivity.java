/*
 * Lists seeds whose bonus stage is still running and lets the user share one as an invitation,
 * either through WeChat or by opening the receiver screen. onResume rebuilds the list from the
 * local database each time the screen returns. It hides the list and shows the empty layout when
 * no seed passes the filters. When the device is online, it then starts a background sync task.
 * Tapping a row stores its id in seedId and opens a popup whose buttons go to itemsOnClick, which
 * reads seedId, so a row tap must come before any popup action. Both back paths return to the main
 * screen with tab "0".
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.fenhong.R;
import com.example.fenhong.SelectPicPopupWindow;
import com.example.fenhong.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.participate.InvitationReceiverActivity;
import com.pelronex.tasks.SysSeedListInvitationTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InvitationActivity extends BaseActivity {
	
	private ListView listView;
	SelectPicPopupWindow menuWindow;
	private IWXAPI api;
	/**
	 * Loaded fresh from the database on each popup click; it supplies the shared message
	 * description.
	 */
	private Seed seed;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private LinearLayout main;
	/**
	 * Id of the last tapped row, kept as a string; written by onItemClick and parsed back to a
	 * long in itemsOnClick.
	 */
	private String seedId;
	
	private View line;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	ActionBar actionBar = getActionBar();
    	actionBar.hide();
    	
    	// The same app id is used to create and register the API, and sendReq later goes through
    	// this instance.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    	api.registerApp("YOUR_WECHAT_APP_ID");
        
        setContentView(R.layout.invitation);
        listView = (ListView) findViewById(R.id.listview_invitation);
        
        main = (LinearLayout) findViewById(R.id.main);
        
        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        
        line = findViewById(R.id.line);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The database stays open through the filter loop and listener setup, and is closed after
    	// them.
    	DatabaseImp db = new DatabaseImp(this);
    	db.open();
    	ArrayList<Seed> seeds = db.get_seeds();
    	final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    	for(Seed s : seeds) {
    		Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
    		// A seed is shown only when its stage's expired flag is exactly "false"; "true" or any
    		// other value skips it.
    		if(!stage.getExpired().equals("false"))
    			continue;
    		
    		// Passes when supported is 1, when the stage is not recursive ("false"), or when it is
    		// recursive ("true") and the seed id is a favorite. A recursive stage with no favorite
    		// and supported other than 1 is skipped.
    		if(!(s.getSupported() == 1 || ((stage.getRecursive().equals("true") && db.favorite_exist("" + s.getId())) || (stage.getRecursive().equals("false")))))
    			continue;
    		
    		HashMap<String, String> seedMap = new HashMap<String, String>();
    		seedMap.put("name", s.getName());
    		// These keys must match the from array given to the adapter below.
    		seedMap.put("id", Long.toString((s.getId())));
    		seedMap.put("amount", Double.toString(stage.getAmount()));
    		
    		Date date = new Date();
    		Date d = stage.getExpire_date();
    		
    		// A null expire date makes d.getTime() throw; the catch then leaves the row without a
    		// "date" key, but the row is still added.
    		try{  
	    		// Example: 2 days 5.5 hours left gives diff 192,600,000 ms, so days = 2 and hours
	    		// = (192,600,000 − 172,800,000) / 3,600,000 = 5, because integer division drops
	    		// the half hour.
	    		long diff = d.getTime() - date.getTime(); 
	    		long days = diff / (1000 * 60 * 60 * 24);
	    		long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000* 60 * 60); 
	    		
	    		// When days is 0 and hours is below 1, a fixed under-an-hour text replaces the
	    		// days-and-hours countdown.
	    		if(days == 0 && hours < 1)
	    			seedMap.put("date", "还有不到1小时结束分红");
	    		else
	    			seedMap.put("date", "还有" + days + "天" + hours + "小时结束分红");
	    		
    		} catch(Exception e) {
			}    		
    		list.add(seedMap);
    	}
    	
    	// The empty case hides the list, header row and divider, and shows the alternative layout
    	// instead.
    	if(list.size() == 0) {
    		listView.setVisibility(View.GONE);
    		linearLayout1.setVisibility(View.GONE);
    		line.setVisibility(View.GONE);
    		linearLayout2.setVisibility(View.VISIBLE);
    	} else {
    		SimpleSeedAdapter adapter = new SimpleSeedAdapter(
		    			this,
		    			list,
		    		    R.layout.custom_invitation_list_view,
		    		    new String[] { "name", "id", "amount", "date" },
		    		    new int[] { R.id.textView1, R.id.textView2, R.id.textView3, R.id.tv_date}
		    		 );
		    	
		    listView.setAdapter(adapter);
    	}
		    // The listener is attached even when no adapter was set here; rows are expected to be
		    // maps with an "id" key, as built above.
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		    		@Override
		    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    			Map<String, String> m = (Map<String, String>) parent.getItemAtPosition(position);
		    				
		    			seedId = m.get("id");
		    			
		    			menuWindow = new SelectPicPopupWindow(InvitationActivity.this, itemsOnClick);
			    		menuWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		    		}
		    });
    	
    	
    	db.close();
            	
       	
       	// Sync runs only when online; missing stored credentials come through as empty strings.
       	if(new Networking(this).isNetworkOnline() == true) {
	    	SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		    String username = sharedPref.getString("username", "");
		    String password = sharedPref.getString("password", "");
	    	
	    	try {
			   	// The task runs on a plain new Thread, not the UI thread; failures while creating
			   	// or starting it are only logged.
			   	SysSeedListInvitationTask syncTask = new SysSeedListInvitationTask(this, username, password, listView, main);
			 	Thread t = new Thread(syncTask);
				t.start();
		    } catch (Exception e) {
		    	Log.e("InvitationActivity", e.toString());
		    }
	    }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Handles both popup buttons: it reloads the tapped seed and dismisses the popup before acting
     * on the button id.
     */
    private View.OnClickListener  itemsOnClick = new View.OnClickListener(){
    	
		@Override
		public void onClick(View v) {
			SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
	    	// Falls back to 0 when no user id is stored, and that value goes into the share link.
	    	Long user_id = sharedPref.getLong("userid", 0);
	    	
	    	DatabaseImp db = new DatabaseImp(InvitationActivity.this);
			db.open();
			seed = db.get_seed_with_id(Long.parseLong(seedId));
			db.close();
			
			menuWindow.dismiss();
			
			switch (v.getId()) { 
			case R.id.imageButton1:
				WXWebpageObject webpage = new WXWebpageObject();
				 // The link path carries the user id and then the seed id.
				 webpage.webpageUrl = "http://203.0.113.10/wechat_invent/" + user_id + "/" + seedId;
				 WXMediaMessage msg = new WXMediaMessage(webpage);
				 msg.title = "91分红邀请您参与商品分红";
				 msg.description = seed.getName();
				  Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo91);
				  msg.thumbData = Util.bmpToByteArray(thumb, true);
				 
				  SendMessageToWX.Req req = new SendMessageToWX.Req();
				  // Each request gets a transaction id stamped with the current time.
				  req.transaction = buildTransaction("webpage");
				  req.message = msg;
				  // Targets a WeChat chat session rather than the moments timeline.
				  req.scene = SendMessageToWX.Req.WXSceneSession; 
				  
				  api.sendReq(req);
				break;
			case R.id.imageButton2:
				// Passes the seed id and an "invitation" origin marker, then finishes this screen.
				Intent intent = new Intent(InvitationActivity.this, InvitationReceiverActivity.class);
				intent.putExtra("SEED_ID", seedId);
				intent.putExtra("ACTIVITY_FROM", "invitation");
				startActivity(intent);
				finish();
				break;
			}			
		}
    };
    
    public void onBackPressed() {
    	Intent intent = new  Intent(InvitationActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
    	finish();
    }
    
    /**
     * The View overload lets a layout onClick attribute trigger the same navigation as the
     * hardware back key.
     */
    public void onBackPressed(View view) {
    	Intent intent = new  Intent(InvitationActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
    }
    
	/**
	 * A null type gives just the millisecond count; "webpage" gives "webpage" followed by that
	 * count.
	 */
	private String buildTransaction(final String type) {
		 return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	} 
}
