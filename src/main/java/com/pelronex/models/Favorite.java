/*
 * Holds a favorite record, an id and a seed id, parsed from a JSON object by
 * convertFromJSONFavorite; a null object gives null, and a missing key leaves the fields after it
 * null.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Favorite {
	public Long id;
	public Long seed_id;

	public Favorite() {
		super();
	}

	public Long getId() {
		return id;
	}

	public Long getSeed_id() {
		return seed_id;
	}

	public static Favorite convertFromJSONFavorite(JSONObject json) {
		if (json == null)
			return null;

		Favorite favorite = new Favorite();
		try {
			favorite.id = Long.parseLong(json.getString("id"));
			favorite.seed_id = Long.parseLong(json.getString("seed_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return favorite;
	}
}
