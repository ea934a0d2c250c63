/*
 * Shows the destination passed in the "end" extra. Back, by the key or the View overload, starts
 * SeedActivity with every extra this screen was started with copied onto the new intent, then
 * finishes this screen.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.participate.SeedActivity;
import com.pelronex.util.BaseActivity;

public class RouteActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		// No map renderer is rebuilt: the route screen only shows the destination address.
		TextView end = (TextView) findViewById(R.id.route_end);
		end.setText(getIntent().getStringExtra("end"));
	}

	public void onBackPressed() {
		// putExtras(Intent) copies the whole extras bundle onto the new intent, including end.
		Intent intent = new Intent(RouteActivity.this, SeedActivity.class).putExtras(getIntent());
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(RouteActivity.this, SeedActivity.class).putExtras(getIntent());
		startActivity(intent);
		finish();
	}
}
