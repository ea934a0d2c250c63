package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import com.example.fenhong.R;
import com.pelronex.tasks.SyncSendInvitationTask;
import com.pelronex.util.BaseActivity;

/** A tab of SenderMainActivity: the invitations the user sent, filtered by the extra "flag". */
public class SendInvitationActivity extends BaseActivity {
	protected ListView listView;
	protected String flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_invitation);
		// As a tab the activity is a child window and has no action bar.
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		listView = (ListView) findViewById(R.id.listview_invitation_tab);
		flag = getIntent().getStringExtra("flag");
		if (flag == null)
			flag = "0";
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
		load(sharedPref.getString("username", ""), sharedPref.getString("password", ""),
				sharedPref.getLong("userid", 0));
	}

	protected void load(String username, String password, Long userid) {
		new Thread(new SyncSendInvitationTask(this, username, password, userid, flag, listView)).start();
	}

	// Back goes to the tab host (SenderMainActivity / ReceiverMainActivity) when there is one.
	@Override
	public void onBackPressed() {
		if (getParent() != null)
			getParent().onBackPressed();
		else
			super.onBackPressed();
	}
}
