// Stand-in for the maker's library com.calnolio.lisa.license: the JSON body of a request to deactivate an installation.
package com.calnolio.lisa.license.rest;

public class LicenseDeactivationRequest extends LicenseRequest {

	private String licenseKey;
	private String deactivationCode;

	public LicenseDeactivationRequest() {
	}

	public LicenseDeactivationRequest(int revisionNumber, String licenseKey, String computerId, String installationId, String osInfo,
			String softwareManagerInfo, String softwareRelease, String activationCode) {
		super(revisionNumber, licenseKey, computerId, installationId, osInfo, softwareManagerInfo, softwareRelease);
		this.licenseKey = licenseKey;
		this.deactivationCode = activationCode;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getDeactivationCode() {
		return deactivationCode;
	}
}
