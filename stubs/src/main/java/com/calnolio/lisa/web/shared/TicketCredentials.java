// Stand-in for the maker's library com.calnolio.lisa.web: a database login by a Kerberos/Negotiate ticket.
package com.calnolio.lisa.web.shared;

import ln.imdb.string.ModelKey;

public class TicketCredentials extends DatabaseCredentials {

	private String ticket;

	public TicketCredentials(ModelKey modelKey, SessionHandlingType sessionHandlingType) {
		super(modelKey, sessionHandlingType);
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
