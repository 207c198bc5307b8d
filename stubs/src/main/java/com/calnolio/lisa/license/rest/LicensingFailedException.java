// Stand-in for the maker's library com.calnolio.lisa.license: a licensing request failed (connection or server error).
package com.calnolio.lisa.license.rest;

import ln.base_data.Data;

public class LicensingFailedException extends Exception {

	private final int statusCode;
	private final Data<?> messageData;

	public LicensingFailedException(int statusCode, Data<?> messageData) {
		this(statusCode, messageData, null);
	}

	public LicensingFailedException(int statusCode, Data<?> messageData, Throwable cause) {
		super(String.valueOf(messageData), cause);
		this.statusCode = statusCode;
		this.messageData = messageData;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Data<?> getMessageData() {
		return messageData;
	}
}
