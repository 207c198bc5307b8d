// Stand-in for the maker's library com.calnolio.lisa.license: a request for an activation code; this build serves no activation, so no request can be read.
package com.calnolio.lisa.license.legacy.activation;

import java.io.IOException;

import ln.base_util.Base64;

public final class ActivationCodeRequest implements java.io.Serializable {

	private final String serialID;
	private final String encryptedXMLString;

	private ActivationCodeRequest(String serialID, String encryptedXMLString) {
		this.serialID = serialID;
		this.encryptedXMLString = encryptedXMLString;
	}

	/** Always refuses: activation requests are not read by this build. */
	public static ActivationCodeRequest createfromEncryptedStringContent(String content) throws Base64.Base64FormatException, IOException {
		throw new IOException("Activation requests are not accepted.");
	}

	public String getSerialID() {
		return serialID;
	}

	public String getEncryptedXMLString() {
		return encryptedXMLString;
	}
}
