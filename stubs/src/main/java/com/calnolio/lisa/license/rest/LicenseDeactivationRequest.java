// Stand-in for the maker's library com.calnolio.lisa.license: the JSON body of a request to deactivate an installation (the licence request fields plus the installation's activation code).
package com.calnolio.lisa.license.rest;

public class LicenseDeactivationRequest extends LicenseRequest {

	private String activationCode;

	public LicenseDeactivationRequest() {
	}

	public LicenseDeactivationRequest(int revisionNumber, String licenseIdentifier, String computerId, String installationId, String osInfo,
			String softwareManagerInfo, String softwareRelease, String activationCode) {
		super(revisionNumber, licenseIdentifier, computerId, installationId, osInfo, softwareManagerInfo, softwareRelease);
		this.activationCode = activationCode;
	}

	public String getActivationCode() {
		return activationCode;
	}
}
