/*
 * Screen opened with a seed id in its intent, from which a user can invite a typed contact to that
 * seed or share the seed through WeChat. The invite button reads the stored username and password
 * from the "mypref" preferences and passes them, with the seed id, the typed contact and the
 * progress dialog field, to InvitationTask. The share button opens a popup, and its item listener
 * loads the seed from the local database and sends a WeChat webpage message for the first item.
 * Back navigation returns to MainActivity or to the seed's page, depending on the ACTIVITY_FROM
 * extra.
 */
package com.pelronex.participate;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.example.fenhong.R;
import com.example.fenhong.SelectPicPopupWindow;
import com.example.fenhong.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Seed;
import com.pelronex.tasks.InvitationTask;
import com.pelronex.util.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

@SuppressLint("NewApi")
public class InvitationReceiverActivity extends BaseActivity {
	/**
	 * Intent extra key for the seed id, which is read as a String and parsed as a long only when a
	 * share item is clicked.
	 */
	public static final String EXTRAS_SEED_ID = "SEED_ID";
	SelectPicPopupWindow menuWindow;
	// Intent extras
	private String activity_from;
	private String seed_id;
	private Seed seed;
	private IWXAPI api;
	/**
	 * Passed to InvitationTask, and dismissed in onDestroy only when non-null, so a shown dialog
	 * does not outlive the activity.
	 */
	ProgressDialog pd;
	private EditText etContact;
	private String email_input;
	@Override
	protected void onDestroy() {
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_receiver);
		ActionBar actionBar = getActionBar();
		actionBar.hide();

		Intent intent = getIntent();
		seed_id = intent.getStringExtra(EXTRAS_SEED_ID);
		activity_from = intent.getStringExtra("ACTIVITY_FROM");

		etContact = (EditText) findViewById(R.id.et_contact);
		Button bt_Receiver = (Button) findViewById(R.id.bt_invitation_receiver);
		bt_Receiver.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The contact text is read at each press, so edits made after the screen opened
				// are used.
				email_input = etContact.getText().toString();
				SharedPreferences shared = getSharedPreferences("mypref",
						Context.MODE_PRIVATE);
				// Empty strings are used when no login is stored, and the task receives them
				// unchanged.
				String username = shared.getString("username", "");
				String password = shared.getString("password", "");
				try {
					InvitationTask invitationTask = new InvitationTask(
							InvitationReceiverActivity.this, username,
							password, seed_id, email_input, v, pd);
					invitationTask.execute();
				} catch (Exception e) {
					Log.e("LoginActivity", e.toString());
				}
			}
		});
		 // The API handle is created and registered here, before any share press, because
		 // itemsOnClick sends through it.
		 api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
		 api.registerApp("YOUR_WECHAT_APP_ID");
		Button bt_share = (Button) findViewById(R.id.bt_invitation_share);
		bt_share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new popup is built on every press and kept in menuWindow so that the item
				// listener can dismiss it.
				menuWindow = new SelectPicPopupWindow(InvitationReceiverActivity.this, itemsOnClick);
				menuWindow.showAtLocation(findViewById(R.id.invitati), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			SharedPreferences shared = getSharedPreferences("mypref",
					Context.MODE_PRIVATE);
			// When no id is stored, user_id defaults to 0, and that 0 then appears in the shared
			// link.
			Long user_id = shared.getLong("userid", 0);
			// connect to seed db
			DatabaseImp db = new DatabaseImp(InvitationReceiverActivity.this);
			db.open();
			// The seed is loaded before the switch on every item click, so its name is available
			// for the message; parseLong throws if seed_id is missing or not numeric.
			seed = db.get_seed_with_id(Long.parseLong(seed_id));
			db.close();
			// dismiss the share menu
			menuWindow.dismiss();
			
			switch (v.getId()) {
			case R.id.imageButton1:
				WXWebpageObject webpage = new WXWebpageObject();
				// The link ends with the user id and then the seed id, so user 7 and seed 42 give
				// a path ending in /7/42.
				webpage.webpageUrl="http://203.0.113.10/wechat_invent/"+user_id+"/"+seed_id;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "91分红邀请您参与商品分红";
				msg.description = seed.getName();
				Resources res = InvitationReceiverActivity.this.getResources();
				msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(res,R.drawable.logo91), true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// WXSceneSession sends the message to a chat rather than to the Moments timeline.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);

				break;

			// Any other popup item only closes the popup, which was already done above.
			default:
				break;
			}

		}
	};
	/**
	 * Returns true only when the Bluetooth service and its adapter both exist and the adapter is
	 * on; a missing service or adapter gives false.
	 */
	public boolean isBtEnabled() {
		boolean is_on = false;
		BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (btManager != null) {
			BluetoothAdapter btAdapter = btManager.getAdapter();
			if (btAdapter != null) {
				is_on = btAdapter.isEnabled();
			}
		}
		return is_on;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does the same navigation as the system back press, but takes a View so that a layout button
	 * can call it through an onClick attribute.
	 */
	public void onBackPressed(View view) {
		if (activity_from != null && activity_from.equals("invitation")) {
			Intent intent = new Intent(this, MainActivity.class);
			// The tab is passed as the string "0", not as an int.
			intent.putExtra("CURRENT_TAB", "0");
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, SeedActivity.class);
			intent.putExtra("SEED_ID", seed_id);
			startActivity(intent);
			// Calling finish after starting the next screen removes this screen from the back
			// stack, so back from there does not return here.
			finish();
		}
	}
	public void onBackPressed() {
		if (activity_from != null && activity_from.equals("invitation")) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, SeedActivity.class);
			intent.putExtra("SEED_ID", seed_id);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Makes a WeChat transaction id by appending the current time in milliseconds to the type; for
	 * example, "webpage" at 1000 ms gives "webpage1000", and a null type gives the time alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis();
	}

}
