/*
 * Tests the money record screen's three tabs and the record detail screen. tap opens the record
 * screen on a given tab, clicks a row and returns the detail intent, which the tests launch as
 * CapitalDetailActivity. The list reloads off the main thread on each tab switch, so a switch is
 * detected by waiting for a different adapter object.
 */
package com.pelronex;

import static com.pelronex.ListsTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.tabs.CapitalDetailActivity;

import org.junit.Test;

public class RecordsTest extends AppTest {
	/**
	 * Tab "1" lists withdrawals and tab "2" dividends.
	 */
	static Intent tap(String tab, int p) {
		MoneyRecordMainActivity a = open(MoneyRecordMainActivity.class, new Intent().putExtra("tab", tab));
		row(list(a, R.id.listview_record), p).performClick();
		return next(a);
	}

	static String text(CapitalDetailActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Job 14: money records all / withdrawals / dividends newest first; a row opens its detail. */
	@Test
	public void moneyRecords() {
		main(null);
		MoneyRecordMainActivity a = open(MoneyRecordMainActivity.class, null);
		ListView lv = list(a, R.id.listview_record);
		// Withdrawals show a minus sign and two decimals, dividends a plus sign and one decimal,
		// and the 30.00 record has no sign.
		assertEquals("-50.00,-100.00,+8.5,30.00,+12.5,-20.00,+20.0,", col(lv, R.id.tv_amount));
		assertTrue(col(lv, R.id.textView1).startsWith("中国银行  尾号1234,中国工商银行  尾号6789,老街咖啡馆,"));
		ListAdapter all = lv.getAdapter();
		a.findViewById(R.id.tab1).performClick();
		// The adapter is compared by identity: a new object means the withdrawals load is done.
		waitUntil(() -> lv.getAdapter() != all);
		assertEquals("-50.00,-100.00,30.00,-20.00,", col(lv, R.id.tv_amount));
		assertEquals("中国银行  尾号1234,中国工商银行  尾号6789,中国银行  尾号1234,中国工商银行  尾号6789,", col(lv, R.id.textView1));
		row(lv, 1).performClick();
		Intent i = next(a);
		assertEquals(CapitalDetailActivity.class.getName(), i.getComponent().getClassName());
		// The date extra has the record type appended; tab "1" lets the detail's Back reopen the
		// withdrawals tab.
		assertEquals("提现,2,-100.00,2024-04-20 14:20:00  提现,1", i.getStringExtra("type") + "," + i.getStringExtra("id") + ","
				+ i.getStringExtra("amount") + "," + i.getStringExtra("date") + "," + i.getStringExtra("tab"));
		ListAdapter out = lv.getAdapter();
		a.findViewById(R.id.tab2).performClick();
		waitUntil(() -> lv.getAdapter() != out);
		assertEquals("老街咖啡馆,有机大米,城市书店,", col(lv, R.id.textView1));
	}

	/** Job 15: record detail of a dividend (seed, mode) and of withdrawals (status, bank, card); cancel a pending one; Back to the tab. */
	@Test
	public void recordDetail() {
		main(null);
		// The first two dividend rows differ in rebate mode, one single-layer and one
		// layer-by-layer.
		CapitalDetailActivity d = open(CapitalDetailActivity.class, tap("2", 0));
		assertEquals("老街咖啡馆,单层返利", text(d, R.id.seed_name) + "," + text(d, R.id.textView6));
		d = open(CapitalDetailActivity.class, tap("2", 1));
		assertEquals("有机大米,逐层返利", text(d, R.id.seed_name) + "," + text(d, R.id.textView6));
		d = open(CapitalDetailActivity.class, tap("1", 1));
		assertEquals("提现成功,中国工商银行,6222***********6789", text(d, R.id.textView4) + "," + text(d, R.id.bank_name) + "," + text(d, R.id.bank_account));
		// Row 0 of the withdrawals tab is the pending withdrawal with id 1; cancelling it changes
		// the status text, hides the button and writes "Canceled" to the local database.
		CapitalDetailActivity p = open(CapitalDetailActivity.class, tap("1", 0));
		assertEquals("提现中,中国银行,6216********1234", text(p, R.id.textView4) + "," + text(p, R.id.bank_name) + "," + text(p, R.id.bank_account));
		View cancel = p.findViewById(R.id.cancel_withdraw);
		cancel.performClick();
		waitUntil(() -> text(p, R.id.textView4).equals("提现取消"));
		assertEquals(View.GONE, cancel.getVisibility());
		DatabaseImp db = new DatabaseImp(p);
		db.open();
		assertEquals("Canceled", db.get_withdraw_with_id(1L).getWithdraw_status());
		db.close();
		// Back goes to the record screen on the tab that opened the detail.
		p.onBackPressed();
		Intent i = next(p);
		assertEquals(MoneyRecordMainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("tab"));
	}
}
