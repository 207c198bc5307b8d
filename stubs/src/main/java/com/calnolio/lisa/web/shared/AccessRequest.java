// Stand-in for the maker's library com.calnolio.lisa.web: a request that reaches the server over HTTP, as the request handlers and the monitor see it.
package com.calnolio.lisa.web.shared;

public interface AccessRequest {

	/** True if this request is not recorded by the HTTP monitor. */
	boolean isSuppressHTTPMonitoring();

	/** How the request is named in the resource log. */
	default String getResourceLogFileDescription() {
		return toString();
	}

	default String getSessionID() {
		return null;
	}

	/** The address of the client; null where the request did not come over a connection. */
	default String getRemoteHost() {
		return null;
	}

	/** The port of the client; -1 where the request did not come over a connection. */
	default int getRemotePort() {
		return -1;
	}

	/** The requested path without its leading slash; null where the request has none. */
	default String getRequestURIWithoutLeadingSlash() {
		return null;
	}

	/** The Content-Encoding of the body; null if none. */
	default String getContentEncoding() {
		return null;
	}

	/** The HTTP method as a code (GET 1, POST 2, HEAD 3, CONNECT 4); 0 where the request has no method. */
	default byte getRequestType() {
		return 0;
	}
}
