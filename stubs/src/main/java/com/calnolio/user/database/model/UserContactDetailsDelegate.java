// Stand-in for the maker's library com.calnolio.user: the contact details of a user (e-mail, names and further fields by the keys of the client's contact details panel).
package com.calnolio.user.database.model;

import java.util.HashMap;
import java.util.Map;

public class UserContactDetailsDelegate {

	private final Map<String, Object> contactDetails = new HashMap<>();

	public String getEMail() {
		return (String) contactDetails.getOrDefault("email_Address", "");
	}

	public void setEMail(String email) {
		contactDetails.put("email_Address", email);
	}

	public String getFirstName() {
		return (String) contactDetails.getOrDefault("first_name", "");
	}

	public String getLastName() {
		return (String) contactDetails.getOrDefault("last_name", "");
	}

	public Map<String, Object> getContactDetails() {
		return new HashMap<>(contactDetails);
	}

	public void setContactDetails(Map<String, Object> details) {
		contactDetails.putAll(details);
	}
}
