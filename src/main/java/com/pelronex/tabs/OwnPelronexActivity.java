/*
 * Shows the bonuses the current user has received, one row per seed. It reuses the invitation
 * layout, hiding its divider and header row and retitling it. onResume rebuilds the list from the
 * local database each time. It toggles between the list and an empty-state message, then starts a
 * bonus sync on a background thread when online. Both back paths return to the main screen on tab
 * "3".
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimplePelronexAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus;
import com.pelronex.tasks.SyncBonusListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.util.ArrayList;
import java.util.HashMap;

public class OwnPelronexActivity extends BaseActivity {
	
	private ListView listView;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	
	private TextView textView1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The shared invitation layout is reused, so the divider and first row are hidden below
        // and the title is replaced.
        setContentView(R.layout.invitation);
        
    	ActionBar actionBar = getActionBar();
    	actionBar.hide();
        
        View line = findViewById(R.id.line);
        line.setVisibility(View.GONE);
        
        TextView title = (TextView) findViewById(R.id.activity_device_manage_title_invitation);
        title.setText(R.string.own_money);
        
        listView = (ListView) findViewById(R.id.listview_invitation);
        
        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        linearLayout1.setVisibility(View.GONE);
        
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        textView1 = (TextView) findViewById(R.id.textview1);
    }
    
    public void onBackPressed() {
		Intent intent = new Intent(OwnPelronexActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}
	
	public void onBackPressed(View view) {
		Intent intent = new Intent(OwnPelronexActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}

    @Override
	protected void onResume() {
		super.onResume();
		DatabaseImp db = new DatabaseImp(this);
	    db.open();

	    SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
	    // With no stored user id, 0 is used for the bonus lookup.
	    Long user_id = sharedPref.getLong("userid", 0);
	    final String username = sharedPref.getString("username", "");
	    final String password = sharedPref.getString("password", "");
	    
	    ArrayList<Bonus> bonus_in_list = db.get_bonus_in_list(user_id);
	    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	    for(Bonus bonus : bonus_in_list) {
	    	// Bonuses whose seed is missing from the local database are left out.
	    	if(db.get_seed_with_id(bonus.getSeed_id()) != null) {
		    	HashMap<String, String> recordMap = new HashMap<String, String>();
		    	recordMap.put("name", db.get_seedname_with_id(bonus.getSeed_id()));
		    	recordMap.put("seed_id", "" + bonus.getSeed_id());
		    	// The amount is shown with a leading plus sign.
		    	recordMap.put("amount", "+" + bonus.getAmount());
		    	
		    	list.add(recordMap);
	    	}
	    }
	    
	    db.close();
	    
	    // Both branches set the list and empty view visibility, so a later resume can switch
	    // correctly between the two states.
	    if(list.size() == 0) {
	    	listView.setVisibility(View.GONE);
	    	linearLayout2.setVisibility(View.VISIBLE);
	    	textView1.setText("您还没有参与任何商品的分红咧");
	    } else {
	    	listView.setVisibility(View.VISIBLE);
	    	linearLayout2.setVisibility(View.GONE);
		    SimplePelronexAdapter adapter = new SimplePelronexAdapter(
		    			this,
		    			list,
		    		    R.layout.custom_own_pelronex_view,
		    		    new String[] { "name", "seed_id", "amount" },
		    		    new int[] { R.id.name, R.id.seed_id, R.id.amount }
		    		);
		    	
		    listView.setAdapter(adapter);
	    }
	    
	    if(new Networking(getApplicationContext()).isNetworkOnline() == true) {
			try {
			   	// The task gets the credentials, the value 3 and the list view, and runs on a new
			   	// thread; errors while starting it are only logged.
			   	SyncBonusListTask syncTask = new SyncBonusListTask(this, username, password, 3, listView);
			 	Thread t = new Thread(syncTask);
				t.start();
		    } catch (Exception e) {
		    	Log.e("BonusInActivity", e.toString());
		    }
	    }
	}
}
