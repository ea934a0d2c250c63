/*
 * Binds money record rows through SimpleAdapter. Each row also gets a click listener that reads
 * the texts shown in the row, sends them to CapitalDetailActivity, and finishes the host. The
 * context must be an Activity, because the listener casts it to read the host's intent and to
 * finish it.
 */
package com.pelronex.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.tabs.CapitalDetailActivity;

import java.util.List;
import java.util.Map;

/**
 * Money record rows (custom_record_total_view). Tapping a row opens CapitalDetailActivity with the
 * row's texts and the records tab, read at tap time from the host's intent extra "tab".
 */
public class SimpleRecordAdapter extends SimpleAdapter {

	Context con;

	public SimpleRecordAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (convertView != null) {
			v = super.getView(position, (View) convertView.getTag(), parent);
		}

		final TextView type = (TextView) v.findViewById(R.id.type);
		final TextView id = (TextView) v.findViewById(R.id.id);
		final TextView amount = (TextView) v.findViewById(R.id.tv_amount);
		final TextView date = (TextView) v.findViewById(R.id.textView3);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// MoneyRecordMainActivity.showTab writes the current tab into this intent, so the
				// detail screen gets the tab in view at tap time. A missing extra becomes "0".
				String tab = ((Activity) con).getIntent().getStringExtra("tab");
				Intent intent = new Intent(con, CapitalDetailActivity.class);
				intent.putExtra("type", type.getText().toString());
				intent.putExtra("id", id.getText().toString());
				intent.putExtra("amount", amount.getText().toString());
				intent.putExtra("date", date.getText().toString());
				intent.putExtra("tab", tab == null ? "0" : tab);
				// The host is finished right after, so back from the detail screen does not return
				// to this list.
				con.startActivity(intent);
				((Activity) con).finish();
			}
		});

		return v;
	}
}
