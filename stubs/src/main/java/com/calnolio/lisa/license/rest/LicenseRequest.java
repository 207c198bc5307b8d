// Stand-in for the maker's library com.calnolio.lisa.license: the JSON body of a licence request.
package com.calnolio.lisa.license.rest;

public class LicenseRequest {

	private int revisionNumber;
	private String licenseIdentifier;
	private String computerId;
	private String installationId;
	private String osInfo;
	private String softwareManagerInfo;
	private String softwareRelease;

	public LicenseRequest() {
	}

	public LicenseRequest(int revisionNumber, String licenseIdentifier, String computerId, String installationId, String osInfo,
			String softwareManagerInfo, String softwareRelease) {
		this.revisionNumber = revisionNumber;
		this.licenseIdentifier = licenseIdentifier;
		this.computerId = computerId;
		this.installationId = installationId;
		this.osInfo = osInfo;
		this.softwareManagerInfo = softwareManagerInfo;
		this.softwareRelease = softwareRelease;
	}

	public int getRevisionNumber() {
		return revisionNumber;
	}

	public String getLicenseIdentifier() {
		return licenseIdentifier;
	}

	public String getComputerId() {
		return computerId;
	}

	public String getInstallationId() {
		return installationId;
	}

	public String getOsInfo() {
		return osInfo;
	}

	public String getSoftwareManagerInfo() {
		return softwareManagerInfo;
	}

	public String getSoftwareRelease() {
		return softwareRelease;
	}
}
