// Stand-in for the maker's library com.calnolio.lisa.log: the logger name under which the HTTP server (Jetty) writes through SLF4J.
package com.calnolio.lisa.log;

public final class JettyLogger {

	private JettyLogger() {
	}
}
