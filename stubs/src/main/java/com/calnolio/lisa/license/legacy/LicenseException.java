// Stand-in for the maker's library com.calnolio.lisa.license: a resource may not be used under the current licence.
package com.calnolio.lisa.license.legacy;

public class LicenseException extends Exception {

	public LicenseException(String message) {
		super(message);
	}
}
