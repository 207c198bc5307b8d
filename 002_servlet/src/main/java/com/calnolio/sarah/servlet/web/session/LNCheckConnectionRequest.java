/*
 * Reads the parameters of a connection check from the request URL and headers once, in the
 * constructor, and holds them in fields. The model key, user name and password come from URL
 * properties, and the password is kept in an OTPEncryptedString. The optional forcelogoff property
 * selects the session handling type. The first Authorization header is kept as it is. Any URL
 * property that is missing comes back as null from getProperty.
 */
package com.calnolio.sarah.servlet.web.session;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.sarah.server.web.connection.HttpRequestWrapper;
import com.calnolio.sarah.shared.web.CalnoLioClientRequest;

import java.io.IOException;
import java.util.Properties;

import ln.base_encode.OTPEncryptedString;

import org.jetbrains.annotations.NotNull;

public final class LNCheckConnectionRequest extends CalnoLioClientRequest {

	private final String modelKey;
	private final String userName;
	private final OTPEncryptedString password = new OTPEncryptedString();
	private final SessionHandlingType sessionHandlingType;
	private final String authorization;

	public LNCheckConnectionRequest(@NotNull HttpRequest httpRequest, String serverName) throws IOException {
		super(new HttpRequestWrapper(httpRequest), serverName, true);
		Properties urlProperties = httpRequest.urlProperties();

		modelKey = urlProperties.getProperty("modelkey");
		userName = urlProperties.getProperty("username");
		// The password is held only inside the OTPEncryptedString, and getPassword reads it back
		// through get().
		password.set(urlProperties.getProperty("password"));

		String sessionHandling = urlProperties.getProperty("forcelogoff");
		// With no forcelogoff property the type is ABORT. Otherwise Enum.valueOf needs the exact
		// constant name. For example, "abort" in lower case would throw IllegalArgumentException
		// and fail the whole construction.
		sessionHandlingType = sessionHandling == null ? SessionHandlingType.ABORT : SessionHandlingType.valueOf(sessionHandling);

		// Only the first Authorization header value is used. If the header is absent, the field is
		// null.
		authorization = httpRequest.header().firstValue("Authorization").orElse(null);
	}

	public String getModelKey() {
		return modelKey;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password.get();
	}

	public SessionHandlingType getSessionHandlingType() {
		return sessionHandlingType;
	}

	@Override
	public String getAuthorization() {
		return authorization;
	}
}
