package com.calnolio.sarah.server.session;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Distinguished types of request-related sessions.
 */
public enum RequestSessionType {
	/**
	 * Used for (also indirect) requests via LN-FC clients.
	 */
	LN_FC_SESSION("ln_fc_session"),
	/**
	 * Used for (also indirect) requests via web clients.
	 */
	WEB_CLIENT_SESSION("web_client_session");

	/** The value that represents this type. */
	private final String value;

	/**
	 * Creates a new enum constant.
	 *
	 * @param value the value that represents this type.
	 */
	RequestSessionType(String value) {
		this.value = value;
	}

	/**
	 * Determines the request type of the given value.
	 *
	 * @param value the value.
	 * @return the type of the value. Any unrecognized value will be recognized as {@link #LN_FC_SESSION}.
	 */
	@NotNull
	public static RequestSessionType of(@Nullable String value) {
		// The comparison starts from the constant, so a null value gives LN_FC_SESSION without an
		// exception. Matching is case-sensitive, so any other spelling also falls back to
		// LN_FC_SESSION.
		if (WEB_CLIENT_SESSION.value.equals(value)) {
			return WEB_CLIENT_SESSION;
		} else {
			return LN_FC_SESSION;
		}
	}

}
