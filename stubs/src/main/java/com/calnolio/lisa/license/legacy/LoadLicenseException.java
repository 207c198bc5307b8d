// Stand-in for the maker's library com.calnolio.lisa.license: an older licence could not be read.
package com.calnolio.lisa.license.legacy;

public class LoadLicenseException extends Exception {

	public enum LoadLicenseError {
		WRONG_VERSION, WRONG_FORMAT, INVALID
	}

	private final LoadLicenseError error;

	public LoadLicenseException(LoadLicenseError error) {
		super(String.valueOf(error));
		this.error = error;
	}

	public LoadLicenseError getError() {
		return error;
	}
}
