/*
 * Asks the server to send a verification code for a username, then updates the UI from the reply.
 * It posts the username and type to the submit_account endpoint and reads the reply from the
 * static RestClient.feed field, not from a return value. A status of "1" shows a success toast and
 * starts a five-minute countdown on the getcode button. A status of "0" shows a toast that depends
 * on type and makes the button clickable again. Any other status, or a null reply, shows a
 * connection-error toast; all widget work goes through runOnUiThread.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.example.fenhong.R;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitAccountTask implements Runnable{

	private Activity activity;
	private String username;
	private String type;
	private Button getcode;
	public SubmitAccountTask(Activity activity, String username, String type, Button getcode) {
		this.activity = activity;
		this.username = username;
		this.type = type;
		this.getcode = getcode;
	}
	

	

	@Override
	public void run() {
		try {
			// A failed request is only logged, and the method then goes on to read whatever
			// RestClient.feed holds.
			RestClient.connect_submit_code(URL_UTIL.serverUrl() + "submit_account", username, type);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		String result = RestClient.feed;
		if (result != null) {
			Log.i("PostExecute: ", result);
			JSONObject json;
			// Starts empty so that a reply that fails to parse matches neither "1" nor "0" and
			// reaches the connection-error toast instead of throwing.
			String code = "";
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "验证码发送成功", Toast.LENGTH_SHORT)
					    .show();
				// Disable the button for five minutes before a new code can be requested
				CountDownTimer timer = new CountDownTimer(300000, 1000){

					@SuppressLint("ResourceAsColor")
					@Override
					public void onTick(long millisUntilFinished) {
						// Runs once per 1000 ms tick; whole seconds come from integer division, so
						// 299500 ms left shows 299.
						getcode.setClickable(false);
						getcode.setText(millisUntilFinished / 1000 + "秒重新获取");
						getcode.setBackgroundResource(R.drawable.set_dis_button_style);
						getcode.setTextColor(activity.getResources().getColor(R.color.text_color));
						
					}

					@SuppressLint("ResourceAsColor")
					@Override
					public void onFinish() {
						// Restores the normal style and makes the button clickable and enabled
						// once the 300000 ms have passed.
						getcode.setBackgroundResource(R.drawable.set_button_style);
						getcode.setClickable(true);
						getcode.setTextColor(activity.getResources().getColor(R.color.text_color));
						getcode.setText("获取短信验证");
						getcode.setEnabled(true);
					}
					
				};
				timer.start();
					}
				});
			} else if (code.equals("0")) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A type other than "Register" or "Reset" shows no toast but still makes
						// the button clickable.
						if (type.equals("Register")) {
							Toast.makeText(activity, "该手机号已被注册过", Toast.LENGTH_SHORT)
							.show();
						} else if (type.equals("Reset")) {
							Toast.makeText(activity, "该手机号不存在", Toast.LENGTH_SHORT)
							.show();
						}
						
						getcode.setClickable(true);
					}
				});
			} else
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
					}
				});
			try {
				// Holds the calling thread for one second after the UI work is posted; an
				// interruption is only printed.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});

	}

}
