/*
 * Holds one seed record in public fields with getters and setters, and builds one from a JSON
 * object through convertFromJSONSeed. The converter reads the id as a long and most text fields by
 * casting the raw value to String, while the image text comes through getString from its own key.
 * The supported count has no JSON source here and is set only through the full constructor or
 * setSupported.
 */
package com.pelronex.models;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Seed {
	public Long id;
	public String name;
	public String type;
	public String description;
	public String online;
	public String link_for_sale;
	public String contact;
	public String address;
	public String image_str;
	public String seed_status;
	/**
	 * convertFromJSONSeed never reads this field, so a parsed seed keeps 0 until setSupported is
	 * called.
	 */
	public int supported;

	public Seed() {
		super();
	}

	public Seed(Long id, String name, String type, String description,
			String online, String link_for_sale, String contact,
			String address, String image_str, String seed_status, int supported) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.description = description;
		this.online = online;
		this.link_for_sale = link_for_sale;
		this.contact = contact;
		this.address = address;
		this.image_str = image_str;
		this.seed_status = seed_status;
		this.supported = supported;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink_for_sale() {
		return link_for_sale;
	}

	public void setLink_for_sale(String link_for_sale) {
		this.link_for_sale = link_for_sale;
	}

	public String getImage_str() {
		return image_str;
	}

	public void setImage_str(String image_str) {
		this.image_str = image_str;
	}

	public String getSeed_status() {
		return seed_status;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setSeed_status(String seed_status) {
		this.seed_status = seed_status;
	}

	public int getSupported() {
		return supported;
	}

	public void setSupported(int supported) {
		this.supported = supported;
	}

	public static Seed convertFromJSONSeed(JSONObject json) {
		if (json == null)
			return null;

		Seed seed = new Seed();
		try {
			// Reading stops at the first missing key, because the caught JSONException leaves that
			// field and every later one null, and the partly filled seed is still returned.
			seed.id = json.getLong("id");
			// A cast to String succeeds only when the stored value is already a String, and
			// getString is not used for these fields.
			seed.name = (String) json.get("name");
			seed.type = (String) json.get("type");
			seed.description = (String) (json.get("description"));
			seed.online = (String) json.get("online");
			seed.link_for_sale = (String) (json.get("link_for_sale"));
			seed.contact = (String) (json.get("contact"));
			seed.address = (String) json.get("address");
			// The JSON key is img_string, not image_str, and getString turns a non-string value
			// into its text form, which the casts above do not do.
			seed.image_str = json.getString("img_string");
			seed.seed_status = (String) json.get("seed_status");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return seed;
	}

	public String toString() {
		return "Seed [id=" + id + ", name=" + name + ", type=" + type
				+ ", description=" + description + ", online=" + online
				+ ", link_for_sale=" + link_for_sale + ", contact=" + contact
				+ ", address=" + address + ", image_str=" + image_str
				+ ", seed_status=" + seed_status + ", supported=" + supported
				+ "]";
	}

}
