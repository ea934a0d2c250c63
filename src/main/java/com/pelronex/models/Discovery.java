/*
 * Holds a discovery record, an id and a seed id, parsed from a JSON object by
 * convertFromJSONDiscovery; a null object gives null, and a missing key leaves the fields after it
 * null.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Discovery {
	public Long id;
	public Long seed_id;

	public Discovery() {
		super();
	}

	public Long getId() {
		return id;
	}

	public Long getSeed_id() {
		return seed_id;
	}

	public static Discovery convertFromJSONDiscovery(JSONObject json) {
		if (json == null)
			return null;

		Discovery discovery = new Discovery();
		try {
			discovery.id = Long.parseLong(json.getString("id"));
			discovery.seed_id = Long.parseLong(json.getString("seed_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return discovery;
	}
}
