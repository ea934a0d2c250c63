/*
 * Registration screen. The getcode button starts SubmitAccountTask on a new thread with the typed
 * phone number and the mode "Register". Back returns to LoginActivity.
 */
package com.pelronex.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.fenhong.R;
import com.pelronex.tasks.SubmitAccountTask;
import com.pelronex.util.BaseActivity;

public class RegisterActivity extends BaseActivity {
	private EditText phone;
	private Button getcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		getActionBar().hide();

		phone = (EditText) findViewById(R.id.phone);
		getcode = (Button) findViewById(R.id.getcode);
		getcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The number is read at tap time and is not checked here. The button is passed to
				// the task along with it.
				new Thread(new SubmitAccountTask(RegisterActivity.this,
						phone.getText().toString(), "Register", getcode)).start();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// LoginActivity finished itself when it opened this screen, so it is started again here
		// rather than simply finishing.
		startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
		finish();
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}
}
