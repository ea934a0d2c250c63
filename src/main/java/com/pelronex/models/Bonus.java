/*
 * Bonus record with public fields. DatabaseImp fills and stores it, and convertFromJSONBonus
 * builds it from a server JSON object.
 */
package com.pelronex.models;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Bonus {
	public Long id;
	public Long seed_id;
	public double amount;
	public Date date;
	public Long receiver;

	public Bonus() {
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

	public Date getDate() {
		return date;
	}

	public Long getReceiver() {
		return receiver;
	}

	/**
	 * Returns null only for a null json. After a JSONException or ParseException the partly filled
	 * bonus is returned: with "receiver" missing, id, seed_id and amount are set but receiver and
	 * date stay null. A NumberFormatException from the parse calls is not caught and reaches the
	 * caller.
	 */
	public static Bonus convertFromJSONBonus(JSONObject json) {
		if (json == null)
			return null;

		Bonus bonus = new Bonus();
		try {
			bonus.id = Long.parseLong(json.getString("id"));
			bonus.seed_id = Long.parseLong(json.getString("seed_id"));
			bonus.amount = Double.parseDouble(json.getString("amount"));
			bonus.receiver = Long.parseLong(json.getString("receiver"));
			// Uses the same pattern as DatabaseImp, in the default time zone, so stored and parsed
			// dates match.
			bonus.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.getString("date"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return bonus;
	}
}
