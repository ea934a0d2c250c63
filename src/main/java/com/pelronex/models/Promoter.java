/*
 * Holds a promoter's account and amount, and builds one from JSON through convertFromJSONPromoter,
 * which returns null only for a null object and otherwise returns a Promoter even when keys are
 * missing.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Promoter {
	private String account;
	private double amount;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Promoter(String account, double amount) {
		super();
		this.account = account;
		this.amount = amount;
	}

	public Promoter() {
		super();
	}

	public String toString() {
		return "Promoter [account=" + account + ", amount=" + amount + "]";
	}
	
	public static Promoter convertFromJSONPromoter(JSONObject json) {
		if (json == null) 
			return null;
		
		Promoter promoter = new Promoter();
		try {
			// If "account" is missing, the exception also skips the amount, leaving the account
			// null and the amount 0.0.
			promoter.account = json.getString("account");
			// The amount text is parsed as a double, so "12.5" stays 12.5. JSON errors are only
			// printed, and the defaults stay.
			promoter.amount = Double.parseDouble(json.getString("amount"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return promoter;
	}
}
