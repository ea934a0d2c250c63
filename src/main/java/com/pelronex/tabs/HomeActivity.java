/*
 * Runs the home screen, using optional intent extras to show a toast, a share dialog that sends a
 * text message through the IWXAPI, or an invitation prompt. When opened with activity_from
 * "CheckAccount", it starts a login version check on a background thread and records isChecked in
 * preferences. The tiles open the QR scanner, the invitation screen, favourites or the money
 * record screen, and each one finishes this activity. On every resume the displayed total is
 * rebuilt from cached preference values, and when the network is online SyncUserTask runs on a new
 * thread with the same TextView.
 */
package com.pelronex.tabs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fenhong.R;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tasks.AndroidLoginVersionTask;
import com.pelronex.tasks.SyncUserTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.Locale;

public class HomeActivity extends BaseActivity {
	private TextView account;
	private LinearLayout sweep, invitation, collection, image1, linearLayout1;
	private ProgressDialog pd;
	/**
	 * Sent to the scanner as ROLE_SUBMISSION; nothing in this class changes it from "son".
	 */
	private String role = "son";
	private String msg = "";
	private String activity_from = "";
	private String seed_id = "";
	private String inv = "";
	private ImageView imageView1;
	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Created and registered once here and reused by the share dialog's send request.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		Intent intent = getIntent();
		// Extras are copied only when present, so absent ones keep their empty-string defaults,
		// and an empty value triggers no toast or dialog.
		if (intent.getStringExtra("msg") != null) {
			msg = intent.getStringExtra("msg");
		}
		if (!msg.equals("")) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
					.show();
		}
		if (intent.getStringExtra("seedId") != null) {
			seed_id = intent.getStringExtra("seedId");
		}
		if (intent.getStringExtra("invitation") != null) {
			inv = intent.getStringExtra("invitation");
		}
		// The seedId and invitation checks are independent, so both dialogs can appear on the same
		// start.
		if (!seed_id.equals("")) {
			String title = "分享";
			String message = "我已经成功购买商品，现在给你分红啦，快去91分红APP收钱吧。";
			AlertDialog ad = new AlertDialog.Builder(this, R.style.PDTheme)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									WXTextObject textObj = new WXTextObject();
									textObj.text = "给你返利啦！快去app收钱吧！";
									//用 WXTextObject 对象初始化一个 WXMediaMessage 对象
									WXMediaMessage msg = new WXMediaMessage();
									msg.mediaObject = textObj;
									msg.description = "给你返利啦！快去app收钱吧！";

									// 构造一个Req
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									// Tag is "text" followed by the millisecond clock, giving each
									// request its own transaction string.
									req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
									req.message = msg;

									api.sendReq(req);
								}
							}).setNegativeButton(R.string.negative, null)
					.show();
			// Set after show(); the dialog can then be closed only through its two buttons.
			ad.setCancelable(false);
			// Looks up the platform's title divider by resource name and tints it with the theme
			// colour; the result is used without a null check, so this depends on the dialog
			// containing that view.
			int dividerId = ad.getContext().getResources()
					.getIdentifier("android:id/titleDivider", null, null);
			View divider = ad.findViewById(dividerId);
			divider.setBackgroundColor(getResources().getColor(R.color.theme));
		}
		if (!inv.equals("")) {
			String title = "分享";
			String message = "您已经成功分得红利，快去邀请您的好友一起参与吧";
			AlertDialog ad = new AlertDialog.Builder(this, R.style.PDTheme)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent();
									intent.setClass(HomeActivity.this,
											InvitationActivity.class);
									startActivity(intent);
									HomeActivity.this.finish();
								}
							}).setNegativeButton(R.string.negative, null)
					.show();
			ad.setCancelable(false);
			int dividerId = ad.getContext().getResources()
					.getIdentifier("android:id/titleDivider", null, null);
			View divider = ad.findViewById(dividerId);
			divider.setBackgroundColor(getResources().getColor(R.color.theme));
		}
		if (intent.getStringExtra("activity_from") != null) {
			activity_from = intent.getStringExtra("activity_from");
		}
		SharedPreferences sharedPref = getSharedPreferences("mypref",
				MODE_PRIVATE);
		if (activity_from.equals("CheckAccount")) {
			int version = 0;
			try {
				// If the package lookup fails, version stays 0 and is still passed to the version
				// task.
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			try {// 账号登录版本检测
				AndroidLoginVersionTask task = new AndroidLoginVersionTask(
						this, version);
				// The task is run as a Runnable on a plain thread, so onCreate continues without
				// waiting for the check.
				new Thread(task).start();
			} catch (Exception e) {
				Log.e("HomeActivity", e.toString());
			}
			SharedPreferences.Editor editor = sharedPref.edit();
			// isChecked is written, as the string "true", only on the CheckAccount path.
			editor.putString("isChecked", "true");
			editor.commit();
		}
		account = (TextView) findViewById(R.id.total_in);
		sweep = (LinearLayout) findViewById(R.id.sweep);
		invitation = (LinearLayout) findViewById(R.id.invitation);
		collection = (LinearLayout) findViewById(R.id.collection);
		linearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		image1 = (LinearLayout) findViewById(R.id.image1);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		sweep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, MipcaActivityCapture.class);
				intent.putExtra("log", "2");
				intent.putExtra("ROLE_SUBMISSION", role);
				// CLEAR_TOP removes activities above an existing scanner instance so the scanner
				// is brought to the top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				HomeActivity.this.finish();
			}
		});
		invitation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, InvitationActivity.class);
				startActivity(intent);
				HomeActivity.this.finish();
			}
		});
		collection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this, FavoriteSeedActivity.class);
				intent.putExtra("flag", "home");
				startActivity(intent);
				HomeActivity.this.finish();
			}
		});
		account.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this,
						MoneyRecordMainActivity.class);
				intent.putExtra("ACTIVITY_FROM", "home");
				startActivity(intent);
				HomeActivity.this.finish();
			}
		});
		image1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				imageView1.setImageResource(R.drawable.money_black);
				Intent intent = new Intent(HomeActivity.this,
						MoneyRecordMainActivity.class);
				intent.putExtra("ACTIVITY_FROM", "home");
				startActivity(intent);
				HomeActivity.this.finish();
			}
		});
		// Returning false lets the event continue to the click listener; both listeners switch the
		// icon to money_black.
		image1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				imageView1.setImageResource(R.drawable.money_black);
				return false;
			}
		});
		linearLayout1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this,
						MoneyRecordMainActivity.class);
				intent.putExtra("ACTIVITY_FROM", "home");
				startActivity(intent);
				HomeActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPref = getSharedPreferences("mypref",
				MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");
		String total_in = sharedPref.getString("total_in", "");
		String total_out = sharedPref.getString("total_out", "");
		String balance = sharedPref.getString("balance", "");
		String total_pending_withdraw = sharedPref.getString(
				"total_pending_withdraw", "");
		// Missing cached values default to "0.0" so that parseDouble below never receives an empty
		// string.
		if (total_in.equals("")) {
			total_in = "0.0";
		}
		if (total_out.equals("")) {
			total_out = "0.0";
		}
		if (balance.equals("")) {
			balance = "0.0";
		}
		if (total_pending_withdraw.equals("")) {
			total_pending_withdraw = "0.0";
		}
		// Total is balance + total_in − pending withdrawals − total_out, rounded to cents: 10 +
		// 5.126 − 2 − 1 = 12.126, times 100 rounds to 1213, shown as "12.13". Locale.US keeps a
		// dot as the decimal separator.
		String money = String.format(Locale.US, "%.2f", Math.round((Double.parseDouble(balance)
				+ Double.parseDouble(total_in)
				- Double.parseDouble(total_pending_withdraw)
				- Double.parseDouble(total_out)) * 100) / 100.0);
		if (total_in.equals("")) {
			account.setText("0.00");
		} else {
			account.setText(money);
		}
		Networking net = new Networking(getApplicationContext());
		// The locally computed figure is always shown first; the sync task is then given the same
		// account TextView and the stored credentials.
		if (net.isNetworkOnline()) {
			try {
				SyncUserTask task = new SyncUserTask(this, username,
						password, account);
				Thread t = new Thread(task);
				t.start();
			} catch (Exception e) {
				Log.e("HomeActivity", e.toString());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Returns the type followed by the current time in milliseconds, or only the time when the
	 * type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
