// Stand-in for the maker's library com.calnolio.lisa.license: the JSON body that reports a finished software update.
package com.calnolio.lisa.license.rest;

public class SoftwareUpdateLicenseRequest extends LicenseRequest {

	private String licenseKey;
	private String token;

	public SoftwareUpdateLicenseRequest() {
	}

	public SoftwareUpdateLicenseRequest(int revisionNumber, String licenseKey, String computerId, String installationId, String osInfo,
			String softwareManagerInfo, String softwareRelease, String token) {
		super(revisionNumber, licenseKey, computerId, installationId, osInfo, softwareManagerInfo, softwareRelease);
		this.licenseKey = licenseKey;
		this.token = token;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getUpdateId() {
		return token;
	}
}
