// Stand-in for the maker's library com.calnolio.lisa.web: a request that belongs to (or opens) a session.
package com.calnolio.lisa.web.shared;

public interface SessionAccessRequest extends AccessRequest {

	default String getAuthorization() {
		return null;
	}

	default void setAuthorization(String authorization) {
		throw new IllegalStateException("This request carries no authorization header");
	}

	default SessionHandlingType getSessionHandlingType() {
		return SessionHandlingType.ABORT;
	}

	default void setSessionHandlingType(SessionHandlingType sessionHandlingType) {
		throw new IllegalStateException("This request has a fixed session handling");
	}
}
