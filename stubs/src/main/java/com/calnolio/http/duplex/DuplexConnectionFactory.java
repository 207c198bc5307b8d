// Stand-in for the maker's library com.calnolio.http: what the HTTP server mounts for the connections of a path: the servlet that serves them.
package com.calnolio.http.duplex;

import javax.servlet.Servlet;

public class DuplexConnectionFactory {

	private final Servlet servlet;

	public DuplexConnectionFactory(Servlet servlet) {
		this.servlet = servlet;
	}

	/** The servlet that serves the connections. */
	public Servlet servlet() {
		return servlet;
	}
}
