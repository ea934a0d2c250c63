/*
 * Holds one invitation-register record: an id, an invitation code and a used flag kept as the raw
 * JSON string. convertFromJSONInvitationRegister fills it from a JSON object and returns null for
 * null input. On a missing key it returns the object with the remaining fields null.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationRegister {
	public Long id;
	public String invitation_code;
	public String used;

	public InvitationRegister() {
		super();
	}

	public Long getId() {
		return id;
	}

	public String getInvitation_code() {
		return invitation_code;
	}

	public String getUsed() {
		return used;
	}

	public static InvitationRegister convertFromJSONInvitationRegister(JSONObject json) {
		if (json == null)
			return null;

		InvitationRegister register = new InvitationRegister();
		try {
			register.id = Long.parseLong(json.getString("id"));
			register.invitation_code = json.getString("invitation_code");
			register.used = json.getString("used");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return register;
	}
}
