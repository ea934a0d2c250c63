/*
 * Login screen. When "mypref" already holds a username, it goes straight to MainActivity on the
 * home tab. Otherwise it shows the form and passes the typed account and password to LoginTask.
 * The register link swaps this screen for RegisterActivity.
 */
package com.pelronex.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.tasks.LoginTask;
import com.pelronex.util.BaseActivity;

public class LoginActivity extends BaseActivity {
	private EditText account;
	private EditText password;
	private Button login;
	private TextView register;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
		// Any non-empty stored username counts as logged in. The return skips the layout setup for
		// this finished activity.
		if (!sharedPref.getString("username", "").equals("")) {
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
			startActivity(intent);
			finish();
			return;
		}
		setContentView(R.layout.login);
		getActionBar().hide();

		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		register = (TextView) findViewById(R.id.register);

		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Field texts are read at tap time, and each tap starts a new LoginTask.
				new LoginTask(LoginActivity.this, account.getText().toString(),
						password.getText().toString(), v, pd).execute();
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
				// This screen finishes itself, which is why RegisterActivity's back handling
				// starts LoginActivity again.
				finish();
			}
		});
	}
}
