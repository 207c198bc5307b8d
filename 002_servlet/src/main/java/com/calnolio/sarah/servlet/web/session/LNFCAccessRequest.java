/*
 * An access request whose model key, user name, password, session handling type and authorization
 * start out empty. Code in the same package fills them through setters after construction. The
 * password is stored in an OTPEncryptedString, and only package code can read it back. toString
 * leaves out the password. getResourceLogFileDescription names the model key, so it depends on
 * setModelKey having been called first.
 */
package com.calnolio.sarah.servlet.web.session;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.sarah.server.web.connection.HttpRequestWrapper;
import com.calnolio.sarah.shared.web.CalnoLioClientRequest;

import java.io.IOException;

import ln.base_encode.OTPEncryptedString;

import org.jetbrains.annotations.NotNull;

public final class LNFCAccessRequest extends CalnoLioClientRequest {
	private String modelKey;
	private String userName;
	private final OTPEncryptedString password = new OTPEncryptedString();
	private SessionHandlingType sessionHandlingType;
	private String authorization;

	public LNFCAccessRequest(@NotNull HttpRequest httpRequest, String serverName) throws IOException {
		// The constructor only passes the wrapped request to the superclass. Every field stays
		// null until its setter runs.
		super(new HttpRequestWrapper(httpRequest), serverName);
	}

	@Override
	public String toString() {
		// The password is left out on purpose, while model key, user name, session type and
		// authorization are printed. The superclass output follows on a new line.
		return "LNFCAccessRequest{" +
				"modelKey='" + modelKey + '\'' +
				", userName='" + userName + '\'' +
				", sessionHandlingType=" + sessionHandlingType +
				", authorization='" + authorization + '\'' +
				'}' + '\n' + super.toString();
	}

	@Override
	public String getResourceLogFileDescription() {
		// If setModelKey has not run yet, the text ends in "database null".
		return "CalnoLio Request on database " + modelKey;
	}

	void setModelKey(String modelKey) {
		this.modelKey = modelKey;
	}

	void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Stores the value inside the OTPEncryptedString. getPassword reads it back through get().
	 */
	void setPassword(String password) {
		this.password.set(password);
	}

	public void setSessionHandlingType(SessionHandlingType sessionHandlingType) {
		this.sessionHandlingType = sessionHandlingType;
	}

	String getPassword() {
		return password.get();
	}

	String getModelKey() {
		return modelKey;
	}

	String getUserName() {
		return userName;
	}

	public SessionHandlingType getSessionHandlingType() {
		return sessionHandlingType;
	}

	@Override
	public String getAuthorization() {
		return authorization;
	}

	@Override
	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}
}
