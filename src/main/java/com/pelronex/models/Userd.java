/*
 * Holds a user's id, account, nickname and profile image value as read from a JSON object.
 * ReceiveInvitationActivity saves these and labels invitations by the nickname, falling back to
 * the account. A missing key leaves the fields after it null.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Userd {
	public Long id;
	public String account;
	public String nickname;
	public String profile_img;

	public Userd() {
		super();
	}

	public Long getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfile_img() {
		return profile_img;
	}

	public static Userd convertFromJSONUserd(JSONObject json) {
		if (json == null)
			return null;

		Userd userd = new Userd();
		try {
			userd.id = Long.parseLong(json.getString("id"));
			userd.account = json.getString("account");
			userd.nickname = json.getString("nickname");
			userd.profile_img = json.getString("profile_img");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return userd;
	}
}
