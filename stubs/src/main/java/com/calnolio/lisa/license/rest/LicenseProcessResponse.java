// Stand-in for the maker's library com.calnolio.lisa.license: the licence server's JSON answer to a licence request.
package com.calnolio.lisa.license.rest;

public class LicenseProcessResponse {

	public enum LicenseActivationResultType {
		NO_CHANGES, LICENSE_LOCKED, POSSIBLE_FRAUD_LOCK, LICENSE_LOCATION
	}

	private LicenseActivationResultType licenseActivationResultType;
	private String url;

	public LicenseActivationResultType getLicenseActivationResultType() {
		return licenseActivationResultType;
	}

	public void setLicenseActivationResultType(LicenseActivationResultType type) {
		this.licenseActivationResultType = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
