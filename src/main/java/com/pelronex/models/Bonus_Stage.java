/*
 * Holds one bonus stage read from a server JSON object: its id, the seed it belongs to, an amount,
 * an expiry date, and two flags kept as the raw JSON strings. convertFromJSONStage fills the
 * public fields, and the getters return them unchanged.
 */
package com.pelronex.models;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Bonus_Stage {
	public Long id;
	public Long seed_id;
	public double amount;
	public Date expire_date;
	public String expired;
	public String recursive;

	public Bonus_Stage() {
		super();
	}

	public Long getId() {
		return id;
	}

	public Long getSeed_id() {
		return seed_id;
	}

	public double getAmount() {
		return amount;
	}

	public Date getExpire_date() {
		return expire_date;
	}

	public String getExpired() {
		return expired;
	}

	public String getRecursive() {
		return recursive;
	}

	public static Bonus_Stage convertFromJSONStage(JSONObject json) {
		if (json == null)
			return null;

		Bonus_Stage stage = new Bonus_Stage();
		// Fields are read in order, so a missing key or an unparsable date stops filling at that
		// point. The fields after it keep their defaults, and the partly filled object is still
		// returned.
		try {
			stage.id = Long.parseLong(json.getString("id"));
			stage.seed_id = Long.parseLong(json.getString("seed_id"));
			stage.amount = Double.parseDouble(json.getString("amount"));
			stage.expired = json.getString("expired");
			stage.recursive = json.getString("recursive");
			stage.expire_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.getString("expire_date"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return stage;
	}
}
