/*
 * Shows the business screen, where each of two tappable text views opens a SelectPicPopupWindow
 * anchored at the bottom centre of the view with id scorll. The first popup's action opens a web
 * page through an ACTION_VIEW intent, and the second shows a toast and places a phone call with
 * ACTION_CALL. Both back paths restart MainActivity with CURRENT_TAB set to "3" and then finish
 * this activity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fenhong.R;
import com.example.fenhong.SelectPicPopupWindow;
import com.pelronex.main.MainActivity;
import com.pelronex.util.BaseActivity;

public class BussinessActivity extends BaseActivity {
	private TextView textView1;
	private TextView textView2;
	//定义PopWindow  
    SelectPicPopupWindow menuWindow;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
				
		textView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The inner listener is the popup's action, and the trailing string and integer
				// are handed to SelectPicPopupWindow as they are.
				menuWindow = new SelectPicPopupWindow(BussinessActivity.this, new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.shop.example/"));   
                        startActivity(it);
					}
				},"http://www.shop.example/",4);
				//显示窗口
	            menuWindow.showAtLocation(BussinessActivity.this.findViewById(R.id.scorll), 
	            Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);  
			}
		});
		textView2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				menuWindow = new SelectPicPopupWindow(BussinessActivity.this, new View.OnClickListener() {
					public void onClick(View arg0) {
						Toast.makeText(getApplicationContext(), "01000000000", Toast.LENGTH_SHORT).show();
						// ACTION_CALL starts the call directly rather than opening the dialer,
						// which on Android requires the CALL_PHONE permission.
						Intent phoneIntent = new Intent(Intent.ACTION_CALL, 
								Uri.parse("tel:" + "01000000000"));
						startActivity(phoneIntent);
					}
				},"01000000000",3);
				//显示窗口
	            menuWindow.showAtLocation(BussinessActivity.this.findViewById(R.id.scorll), 
	            Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);  
			}
		});
	}
	
	/**
	 * Back is replaced by an explicit restart of MainActivity on tab "3", so the user lands on
	 * that tab instead of whatever was below in the task.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}
	
	/**
	 * View-argument overload, usable as a layout onClick handler, with the same behaviour as the
	 * hardware back key.
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}
}
