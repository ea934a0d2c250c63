/*
 * Displays one money record whose type, id, amount, date and originating tab arrive as intent
 * extras. For a bonus record ("分红") it loads the seed and its bonus stage from the local database,
 * shows the seed name and rebate mode, and downloads the seed image with a file cache on external
 * storage. For a withdrawal ("提现") it maps the status to a label, shows the bank name, logo and
 * masked account number, and for pending withdrawals wires a cancel button to WithdrawCancelTask
 * using the stored credentials. Both back paths return to MoneyRecordMainActivity and pass the
 * saved tab back.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.tasks.WithdrawCancelTask;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;

public class CapitalDetailActivity extends BaseActivity {
	private Button cancel_withdraw;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textView7;
	private TextView textView8;
	private TextView seed_name;
	private TextView amount;
	private TextView bank_name;
	private TextView bank_account;
	private ImageView iv_seed;
	private LinearLayout linearLayout7;
	/**
	 * Received in onCreate and handed back to MoneyRecordMainActivity by both back paths.
	 */
	private String tab;
	ProgressDialog pd;
	
	/**
	 * View-argument overload for a layout onClick, matching the hardware back behaviour below.
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(this, MoneyRecordMainActivity.class);
		intent.putExtra("tab", tab);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MoneyRecordMainActivity.class);
		intent.putExtra("tab", tab);
		startActivity(intent);
		finish();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capital_detail);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		amount = (TextView) findViewById(R.id.amount);//金额
		iv_seed = (ImageView) findViewById(R.id.iv_seed);//徽标
		seed_name = (TextView) findViewById(R.id.seed_name);//商品名称
		bank_name = (TextView) findViewById(R.id.bank_name);//银行名称
		bank_account = (TextView) findViewById(R.id.bank_account);//银行卡号
		textView1 = (TextView) findViewById(R.id.textView1);//时间textview
		textView2 = (TextView) findViewById(R.id.textView2);//时间值
		textView3 = (TextView) findViewById(R.id.textView3);//状态textview
		textView4 = (TextView) findViewById(R.id.textView4);//状态值
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);//返利模式值
		textView7 = (TextView) findViewById(R.id.textView7);//金额
		textView8 = (TextView) findViewById(R.id.textView8);//名称
		linearLayout7 = (LinearLayout) findViewById(R.id.linearLayout7);
		cancel_withdraw = (Button) findViewById(R.id.cancel_withdraw);
		
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		final String id = intent.getStringExtra("id");
		String money = intent.getStringExtra("amount");
		String date = intent.getStringExtra("date");
		tab = intent.getStringExtra("tab");
		
		// The date extra must contain a double space, because everything from the last one onward
		// is cut; "A  B" becomes "A". Without one, lastIndexOf returns -1 and substring throws.
		date = date.substring(0, date.lastIndexOf("  "));
		
		amount.setText(money);
		textView2.setText(date);
		
		// The database stays open for every lookup below and is closed at the end of onCreate; the
		// image and cancel callbacks do not touch it.
		DatabaseImp db = new DatabaseImp(getApplicationContext());
		db.open();
		
		//分红
		if(type.equals("分红")) {
			textView1.setText("分红时间");
			textView3.setText("分红状态");
			textView4.setText("红利已到账");
			// The same id extra is parsed as a seed id for bonus records but as a withdrawal id
			// for withdrawal records.
			Seed seed = db.get_seed_with_id(Long.parseLong(id));//商品名称
			seed_name.setText(seed.getName());
			// Image URL is the server base URL, then "seed_image/", then the seed's stored image
			// name.
			String imgUrl = URL_UTIL.serverUrl() + "seed_image/"+seed.getImage_str();
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(getApplicationContext());
			File sdDir = Environment.getExternalStorageDirectory();
			try {
				// Ensures the pelronex folder exists on external storage before it is set as the
				// loader's cache directory; if the canonical path throws, no cache directory is
				// set but the download still runs.
				File destDir = new File(sdDir.getCanonicalPath() +"/pelronex");
	            if (!destDir.exists()) {
	                    destDir.mkdirs();
	            }
				asyncImageLoader.setCachedDir(sdDir.getCanonicalPath() +"/pelronex");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			asyncImageLoader.setCache2File(true);
			asyncImageLoader.downloadImage(imgUrl,true, new AsyncImageLoader.ImageCallback() {
	        	public void onImageLoaded(Bitmap bitmap, String imageUrl) {
	        		// A failed download yields null, which leaves the image view unchanged.
	        		if(bitmap!=null) {
	        			iv_seed.setImageBitmap(bitmap);
	        		}
	        	}
	        });
			Bonus_Stage stage = db.get_stage_with_seedid(Long.parseLong(id));
			// The recursive flag is stored as the strings "true" or "false"; any other value
			// leaves textView6 with its layout text.
			if(stage.getRecursive().equals("true")) {
				textView6.setText("逐层返利");
			} else if(stage.getRecursive().equals("false")) {
				textView6.setText("单层返利");
			}
			textView4.setText("红利已到账");
			textView8.setText("商品名称");
		} else if(type.equals("提现")) {//提现
			linearLayout7.setVisibility(View.GONE);
			textView1.setText("创建时间");
			textView3.setText("到账状态");
			textView7.setText("提现金额");
			textView8.setText("提现账户");
			
			Withdraw withdraw = db.get_withdraw_with_id(Long.parseLong(id));
			// Unrecognised statuses get the same pending label as "Pending", but only an exact
			// "Pending" makes the cancel button visible.
			if(withdraw.getWithdraw_status().equals("Pending")) {//受理中
				textView4.setText("提现中");
				cancel_withdraw.setVisibility(View.VISIBLE);
			} else if(withdraw.getWithdraw_status().equals("Accepted")) {//受理成功
				textView4.setText("提现成功");
			} else if(withdraw.getWithdraw_status().equals("Rejected")) {//受理失败
				textView4.setText("提现失败");
			} else if(withdraw.getWithdraw_status().equals("Canceled")) {//取消提现
				textView4.setText("提现取消");
			} else {
				textView4.setText("提现中");
			}
			// Credentials are read once here and captured by the click listener; missing keys give
			// empty strings.
			SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
	    	final String username = sharedPref.getString("username", "");
	    	final String password = sharedPref.getString("password", "");
			cancel_withdraw.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						WithdrawCancelTask task = new WithdrawCancelTask(CapitalDetailActivity.this, username, password, id, v, pd);
						task.execute();
					} catch (Exception e) {
						Log.e("RegisterActivity", e.toString());
					}
				}
			});
			
			// The bank code selects a display name and logo, reusing iv_seed; an unknown code
			// leaves the name empty and the image unchanged.
			WithdrawAccount account = db.get_withdraw_account_with_id(withdraw.getAccount_id());
			String name = "";
			if(account.getBank().equals("abc")) {
				name = "中国农业银行";
				iv_seed.setImageResource(R.drawable.abc);
			} else if(account.getBank().equals("boc")) {
				name = "中国银行";
				iv_seed.setImageResource(R.drawable.boc);
			} else if(account.getBank().equals("icbc")) {
				name = "中国工商银行";
				iv_seed.setImageResource(R.drawable.icbc);
			} else if(account.getBank().equals("ccb")) {
				name = "中国建设银行";
				iv_seed.setImageResource(R.drawable.ccb);
			} else if(account.getBank().equals("cmb")) {
				name = "招商银行";
				iv_seed.setImageResource(R.drawable.cmb);
			}
			bank_name.setVisibility(View.VISIBLE);
			bank_account.setVisibility(View.VISIBLE);
			seed_name.setText(account.getAccount_name());
			bank_name.setText(name);
			//16位或19位卡号只显示前4位和后4位
			String account_no = account.getAccount_no();
			// Masking keeps the first and last four digits and stars the middle so the length is
			// preserved: "1234567890123456" becomes "1234********3456", 19 digits get eleven
			// stars, and any other length is shown unmasked.
			if(account_no.length()==16) {
				bank_account.setText(account_no.substring(0, 4) + "********" + account_no.substring(account_no.length()-4));
			} else if(account_no.length()==19) {
				bank_account.setText(account_no.substring(0, 4) + "***********" + account_no.substring(account_no.length()-4));
			} else {
				bank_account.setText(account_no);
			}
		}
		db.close();
	}
}
