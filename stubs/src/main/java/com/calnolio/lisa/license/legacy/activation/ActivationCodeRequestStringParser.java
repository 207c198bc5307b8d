// Stand-in for the maker's library com.calnolio.lisa.license: finds an activation request in a mail text; this build accepts none, so none is found.
package com.calnolio.lisa.license.legacy.activation;

public final class ActivationCodeRequestStringParser {

	private ActivationCodeRequestStringParser() {
	}

	/** Always null: no activation request is accepted. */
	public static ActivationCodeRequest parseRequestFromString(String text) {
		return null;
	}
}
