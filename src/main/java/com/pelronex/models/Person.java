/*
 * Holds one person record (id, status, feedback, address) in public fields with matching getters
 * and setters, and builds one from a JSON object through convertFromJSONPerson, which reads every
 * value as a string.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Person {
	public Long id;
	public String person_status;
	public String feedback;
	public String address;
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Person() {
		super();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPerson_status() {
		return person_status;
	}

	public void setPerson_status(String person_status) {
		this.person_status = person_status;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	

	public Person(Long id, String person_status, String feedback, String address) {
		super();
		this.id = id;
		this.person_status = person_status;
		this.feedback = feedback;
		this.address = address;
	}

	public static Person convertFromJSONPerson(JSONObject json) {
		if (json == null) 
			return null;
		
		Person person = new Person();
		// The first missing key throws a JSONException, which is caught below, so the fields
		// already read keep their values, later ones stay null, and the partly filled person is
		// still returned.
		try {
			person.id = Long.parseLong(json.getString("id"));
			person.person_status = json.getString("person_status");
			person.address=json.getString("address");
			
			// A JSON null comes back from getString as the text "null", so that text is stored as
			// an empty string, while any other value is kept as is.
			if(json.getString("feedback")==null||json.getString("feedback").equals("null")){
				person.feedback = "";
		
			}else{
				person.feedback = json.getString("feedback");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return person;
	}
	
	public String toString() {
		return "Person [id=" + id + ", person_status=" + person_status + ", feedback=" +feedback + ", address="+address+"]";
	}
}
