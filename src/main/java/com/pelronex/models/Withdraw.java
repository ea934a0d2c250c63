/*
 * Holds one withdrawal record: its id, the account id, the date, and the amount and status kept as
 * the JSON strings. convertFromJSONWithdraw returns null for null input, and a partly filled
 * object when a key is missing.
 */
package com.pelronex.models;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Withdraw {
	public Long id;
	public Long account_id;
	public String amount;
	public String withdraw_status;
	public Date date;

	public Withdraw() {
		super();
	}

	public Long getId() {
		return id;
	}

	public Long getAccount_id() {
		return account_id;
	}

	public String getAmount() {
		return amount;
	}

	public String getWithdraw_status() {
		return withdraw_status;
	}

	public Date getDate() {
		return date;
	}

	public static Withdraw convertFromJSONWithdraw(JSONObject json) {
		if (json == null)
			return null;

		Withdraw withdraw = new Withdraw();
		try {
			withdraw.id = Long.parseLong(json.getString("id"));
			withdraw.account_id = Long.parseLong(json.getString("account_id"));
			withdraw.amount = json.getString("amount");
			withdraw.withdraw_status = json.getString("withdraw_status");
			// The date is read last, so a parse failure leaves only date null. It is read in the
			// device's default time zone with a new formatter on each call.
			withdraw.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.getString("date"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return withdraw;
	}
}
