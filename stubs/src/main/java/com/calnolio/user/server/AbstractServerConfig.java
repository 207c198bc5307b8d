// Stand-in for the maker's library com.calnolio.user: AbstractServerConfig with the members the project calls, values held in memory.
package com.calnolio.user.server;

public class AbstractServerConfig {

	public static AbstractServerConfig getInstance() {
		return null;
	}

	public Object sendEmail(ln.mail.MailMessage a0) {
		return null;
	}
}
