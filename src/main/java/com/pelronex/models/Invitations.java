/*
 * Holds one invitation: the sender's id, the receiving account, the seed it concerns, the reply
 * state and the date. The reply state is the JSON string, which ReceiveInvitationActivity compares
 * with "true" and "false". convertFromJSONInvitations fills it from a server object, and
 * ReceiveInvitationActivity saves lists of these to the local database and reads them back to
 * build its rows.
 */
package com.pelronex.models;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Invitations {
	public Long id;
	public Long sender_id;
	public String receiver_account;
	public Long seed_id;
	public String replied;
	public Date date;

	public Invitations() {
		super();
	}

	public Long getId() {
		return id;
	}

	public Long getSender_id() {
		return sender_id;
	}

	public String getReceiver_account() {
		return receiver_account;
	}

	public Long getSeed_id() {
		return seed_id;
	}

	public String getReplied() {
		return replied;
	}

	public Date getDate() {
		return date;
	}

	public static Invitations convertFromJSONInvitations(JSONObject json) {
		if (json == null)
			return null;

		Invitations invitations = new Invitations();
		try {
			invitations.id = Long.parseLong(json.getString("id"));
			invitations.sender_id = Long.parseLong(json.getString("sender_id"));
			invitations.receiver_account = json.getString("receiver_account");
			invitations.seed_id = Long.parseLong(json.getString("seed_id"));
			invitations.replied = json.getString("replied");
			// The date is parsed in the device's default time zone. Text not in the yyyy-MM-dd
			// HH:mm:ss form leaves date null, while the fields before it are already set.
			invitations.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.getString("date"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return invitations;
	}

	public String toString() {
		return "Invitations [id=" + id + ", sender_id=" + sender_id + ", receiver_account=" + receiver_account
				+ ", seed_id=" + seed_id + ", replied=" + replied + ", date=" + date + "]";
	}
}
