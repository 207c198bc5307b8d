// Stand-in for the maker's library com.calnolio.lisa.license: identifies this installation to the licence server.
package com.calnolio.lisa.license;

public class InstallationInfo implements java.io.Serializable {

	private final String computerId;
	private final String installationId;
	private final String osInfo;
	private final String softwareManagerInfo;

	public InstallationInfo(String computerId, String installationId, String osInfo, String softwareManagerInfo) {
		this.computerId = computerId;
		this.installationId = installationId;
		this.osInfo = osInfo;
		this.softwareManagerInfo = softwareManagerInfo;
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
}
