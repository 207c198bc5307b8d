// Stand-in for the maker's library com.calnolio.user: the contact details of a user (e-mail, names and further fields by key).
package com.calnolio.user.database.model;

import java.util.HashMap;
import java.util.Map;

public class UserContactDetailsDelegate {

	private final Map<String, Object> contactDetails = new HashMap<>();

	public String getEMail() {
		return (String) contactDetails.getOrDefault("email", "");
	}

	public void setEMail(String email) {
		contactDetails.put("email", email);
	}

	public String getFirstName() {
		return (String) contactDetails.getOrDefault("firstName", "");
	}

	public String getLastName() {
		return (String) contactDetails.getOrDefault("lastName", "");
	}

	public Map<String, Object> getContactDetails() {
		return new HashMap<>(contactDetails);
	}

	public void setContactDetails(Map<String, Object> details) {
		contactDetails.putAll(details);
	}
}
