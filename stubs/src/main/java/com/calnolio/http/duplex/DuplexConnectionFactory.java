// Stand-in for the maker's library com.calnolio.http: what the HTTP server mounts for the connections of a path: a servlet that serves them, or none.
package com.calnolio.http.duplex;

import javax.servlet.Servlet;

public class DuplexConnectionFactory {

	private final Servlet servlet;

	/** A factory whose connections are not served (the path answers 404). */
	public DuplexConnectionFactory() {
		this(null);
	}

	public DuplexConnectionFactory(Servlet servlet) {
		this.servlet = servlet;
	}

	/** The servlet that serves the connections, or null. */
	public Servlet servlet() {
		return servlet;
	}
}
