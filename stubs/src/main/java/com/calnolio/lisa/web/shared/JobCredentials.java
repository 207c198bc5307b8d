// Stand-in for the maker's library com.calnolio.lisa.web: user name and encoded password with which a job calls the server.
package com.calnolio.lisa.web.shared;

import ln.base_data.text.Name;

public class JobCredentials extends Credentials {

	private final String password;

	public JobCredentials(Name userName, String password) {
		super(userName, null);
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
