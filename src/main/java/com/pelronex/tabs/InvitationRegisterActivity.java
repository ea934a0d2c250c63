/*
 * Hub screen for invitations and registration: one row opens the top promoter screen, and the
 * own_commercial button routes by the status of the locally stored person. On create, when online,
 * it also starts a user sync on a background thread with the stored credentials and this
 * activity's name. Both back paths return to the main screen on tab "3".
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Person;
import com.pelronex.tasks.SyncUserTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

public class InvitationRegisterActivity extends BaseActivity {

	/**
	 * Clickable row that opens TopPromoterActivity and closes this screen.
	 */
	private LinearLayout linearLayout1;
	private Button own_commercial;
	private String person_id;
	
	public void onBackPressed() {
    	Intent intent = new  Intent(InvitationRegisterActivity.this, MainActivity.class);
    	intent.putExtra("CURRENT_TAB", "3");
    	startActivity(intent);
    	finish();
    }
    
    public void onBackPressed(View view) {
    	Intent intent = new  Intent(InvitationRegisterActivity.this, MainActivity.class);
    	intent.putExtra("CURRENT_TAB", "3");
    	startActivity(intent);
		finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invitation_register);
        
        ActionBar actionBar = getActionBar();
        // The null check lets the screen still open when no action bar exists.
        if (actionBar != null)
      	  actionBar.hide();
        
        linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(InvitationRegisterActivity.this, TopPromoterActivity.class);
	        	startActivity(intent);
	        	finish();
			}
		});
        
        own_commercial = (Button)findViewById(R.id.own_commercial);
        own_commercial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
				// The person id is stored as a string and parsed to a long below; an empty default
				// is passed straight to Long.parseLong.
				person_id = sharedPref.getString("person_id", "");
		    	
		    	DatabaseImp db = new DatabaseImp(getApplicationContext());
	        	db.open();
	        	
	        	Person person = db.findPersonById(Long.parseLong(person_id));
	        	
	        	db.close();
	        	
	        	// A null person shows an error toast. "Auth" opens OwnCommericalActivity. "Unauth"
	        	// and any unlisted status open PersonCommercialRegisterOneActivity. "Pending"
	        	// stays here and shows a toast.
	        	if(person == null) {
	        		Toast.makeText(getApplicationContext(), "系统异常，请稍后重试", Toast.LENGTH_SHORT).show();
	        	} else if(person.getPerson_status().equals("Auth")) {
	        		Intent intent = new Intent(InvitationRegisterActivity.this, OwnCommericalActivity.class);
	        		startActivity(intent);
	        		finish();
	        	} else if(person.getPerson_status().equals("Unauth")) {
	        		Intent intent = new Intent(InvitationRegisterActivity.this, PersonCommercialRegisterOneActivity.class);
	        		startActivity(intent);
	        		finish();
	        	} else if(person.getPerson_status().equals("Pending")) {
	        		Toast.makeText(getApplicationContext(), "信息正在审核中", Toast.LENGTH_SHORT).show();
	        		
	        	} else {
	        		Intent intent = new Intent(InvitationRegisterActivity.this, PersonCommercialRegisterOneActivity.class);
        			startActivity(intent);
    				finish();
	        	}
			}
		});
        
        SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
	    String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");

        if(new Networking(getApplicationContext()).isNetworkOnline() == true) {
	        try {
	        	// The task gets the stored credentials and this activity's name as a string.
	        	SyncUserTask syncTask = new SyncUserTask(this, username, password, "InvitationRegisterActivity");
	        	
			 	Thread t = new Thread(syncTask);
				t.start();
			} catch (Exception e) {
				Log.e("HomeActivity", e.toString());
			}
		}
    }

}
