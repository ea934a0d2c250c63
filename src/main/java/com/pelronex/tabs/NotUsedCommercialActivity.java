/*
 * Lists the user's unused invitation codes from the local database and lets the user request a new
 * one, up to a limit of 10. The list is built once in onCreate, shown through a single-column
 * adapter, then refreshed by a background sync when online. Both back paths go to
 * OwnCommericalActivity.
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
import android.widget.Toast;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleCommercialAdapter;
import com.pelronex.models.InvitationRegister;
import com.pelronex.tasks.PersonCommercialCodeTask;
import com.pelronex.tasks.SyncRegInvitationListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.util.ArrayList;
import java.util.HashMap;

public class NotUsedCommercialActivity extends BaseActivity {
	
	private ListView listview_invitation;
	private LinearLayout make_commercial;
	
	public void onBackPressed() {
    	Intent intent = new Intent(NotUsedCommercialActivity.this, OwnCommericalActivity.class);
    	startActivity(intent);
    	finish();
    }
    
    public void onBackPressed(View view) {
    	Intent intent = new Intent(NotUsedCommercialActivity.this, OwnCommericalActivity.class);
    	startActivity(intent);
    	finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.not_used_commercial);
        
		ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			actionBar.hide();
		}
        
        listview_invitation = (ListView)findViewById(R.id.listview_invitation);
        
        DatabaseImp db = new DatabaseImp(this);
        db.open();
        // The click listener captures this list, so the limit check counts only the codes loaded
        // when the screen was created.
        final ArrayList<InvitationRegister> invitationRegisters = db.get_unused_invitation_register_list();
        db.close();

        final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for(InvitationRegister i : invitationRegisters) {
        	HashMap<String, String> recordMap = new HashMap<String, String>();
        	// Each row holds only the code, under the key the adapter's from array names.
        	recordMap.put("commercial", i.getInvitation_code());
        	
        	list.add(recordMap);
        }
        
        SimpleCommercialAdapter adapter = new SimpleCommercialAdapter(
    			this,
    			list,
    		    R.layout.custom_not_used_commercial,
    		    new String[] { "commercial" },
    		    new int[] { R.id.commercial }
    		);
    	
        listview_invitation.setAdapter(adapter);
        
        make_commercial = (LinearLayout)findViewById(R.id.make_commercial);
        
        SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
	    // The credentials are final so that the click listener can use them.
	    final String username = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");

	    make_commercial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With 10 or more codes loaded, only a toast appears and no request is made; with
				// 9, the code task starts on a new thread.
				if(invitationRegisters.size() >= 10) {
					Toast.makeText(getApplicationContext(), "未使用的数量已经到了10个，请使用后再生成", Toast.LENGTH_SHORT).show();
				} else {
					try {
						PersonCommercialCodeTask makeCode = new PersonCommercialCodeTask(NotUsedCommercialActivity.this, username, password);
					 	Thread t = new Thread(makeCode);
						t.start();
				    } catch (Exception e) {
				    	Log.e("NotUsedCommercialActivity", e.toString());
				    }
				}
			}
		});

    	// Unlike code generation, sync is skipped when offline.
    	if(new Networking(getApplicationContext()).isNetworkOnline() == true) {
    		try {
			   	// The task gets the list view and the value 1 along with the credentials.
			   	SyncRegInvitationListTask syncTask = new SyncRegInvitationListTask(this, username, password, listview_invitation, 1);
			 	Thread t = new Thread(syncTask);
				t.start();
		    } catch (Exception e) {
		    	Log.e("BonusInActivity", e.toString());
		    }
    	}
    }
}
