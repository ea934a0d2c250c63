/*
 * Holds a withdrawal bank account: the id, plus the bank, account number and account name kept as
 * the JSON strings. convertFromJSONWithdrawAccount returns null for null input; a missing key
 * stops filling at that point and leaves the later fields null.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAccount {
	public Long id;
	public String bank;
	public String account_no;
	public String account_name;

	public WithdrawAccount() {
		super();
	}

	public Long getId() {
		return id;
	}

	public String getBank() {
		return bank;
	}

	public String getAccount_no() {
		return account_no;
	}

	public String getAccount_name() {
		return account_name;
	}

	public static WithdrawAccount convertFromJSONWithdrawAccount(JSONObject json) {
		if (json == null)
			return null;

		WithdrawAccount account = new WithdrawAccount();
		try {
			account.id = Long.parseLong(json.getString("id"));
			account.bank = json.getString("bank");
			account.account_no = json.getString("account_no");
			account.account_name = json.getString("account_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return account;
	}
}
