// Stand-in for the maker's library com.calnolio.lisa.update: one update offered by the update server (version, build date, download URL, descriptor), read from JSON.
package com.calnolio.lisa.update;

import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.program.SwReleaseDirectory;
import com.calnolio.program.SwReleaseId;

public class UpdateInfo {

	private String version;
	private String buildDate;
	private String url;
	private String programDescriptorFileName;
	private String versionDir;
	private boolean rollingUpdate;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBuildDate() {
		return buildDate;
	}

	public void setBuildDate(String buildDate) {
		this.buildDate = buildDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProgramDescriptorFileName() {
		return programDescriptorFileName;
	}

	public void setProgramDescriptorFileName(String programDescriptorFileName) {
		this.programDescriptorFileName = programDescriptorFileName;
	}

	public boolean isRollingUpdate() {
		return rollingUpdate;
	}

	public void setRollingUpdate(boolean rollingUpdate) {
		this.rollingUpdate = rollingUpdate;
	}

	public void setVersionDir(String versionDir) {
		this.versionDir = versionDir;
	}

	public SwReleaseId getSwReleaseID() {
		return SwReleaseId.of(version);
	}

	public SwReleaseDirectory getVersionDir() {
		return SwReleaseDirectory.of(versionDir != null ? versionDir : version);
	}

	public SoftwareVersion buildSoftwareVersion() {
		String date = buildDate == null ? "" : buildDate.replace("-", "");
		return SoftwareVersion.fromPersistent(version + ";" + (date.length() >= 8 ? date.substring(0, 8) : ""));
	}
}
