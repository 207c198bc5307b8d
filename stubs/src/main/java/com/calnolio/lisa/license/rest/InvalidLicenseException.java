// Stand-in for the maker's library com.calnolio.lisa.license: the licence server answered that the licence is not valid.
package com.calnolio.lisa.license.rest;

public class InvalidLicenseException extends Exception {

	public enum Reason {
		POSSIBLE_FRAUD, LICENSE_LOCKED, LICENSE_NOT_FOUND
	}

	private final Reason reason;

	public InvalidLicenseException(Reason reason) {
		super(String.valueOf(reason));
		this.reason = reason;
	}

	public Reason getReason() {
		return reason;
	}
}
