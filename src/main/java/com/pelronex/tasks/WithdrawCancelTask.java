/*
 * Posts the credentials and the withdrawal id through SubmitTask. On a status "1" reply, done
 * marks the stored withdrawal "Canceled", sets textView4 to the cancelled text, hides the cancel
 * button and shows a toast.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONObject;

/** Cancels a pending withdrawal; the record detail screen then shows it as cancelled. */
public class WithdrawCancelTask extends SubmitTask {

	private final String username;
	private final String password;
	private final String id;

	public WithdrawCancelTask(Activity activity, String username, String password, String id,
			View v, ProgressDialog pd) {
		super(activity, v, pd, "取消失败");
		this.username = username;
		this.password = password;
		this.id = id;
	}

	@Override
	void request() {
		RestClient.connect_withdraw_cancel(URL_UTIL.serverUrl() + "withdraw_cancel", username,
				password, id);
	}

	@Override
	void done(JSONObject json) {
		DatabaseImp db = new DatabaseImp(activity);
		db.open();
		// id must parse as a long, because the same string names the withdrawal row locally.
		db.update_withdraw_status(Long.parseLong(id), "Canceled");
		db.close();
		((TextView) activity.findViewById(R.id.textView4)).setText("提现取消");
		// Hiding the button keeps the same withdrawal from being cancelled a second time on this
		// screen.
		activity.findViewById(R.id.cancel_withdraw).setVisibility(View.GONE);
		Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show();
	}
}
