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
}
