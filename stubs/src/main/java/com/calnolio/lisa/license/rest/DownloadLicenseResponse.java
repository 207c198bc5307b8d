// Stand-in for the maker's library com.calnolio.lisa.license: the licence server's answer with a licence to download.
package com.calnolio.lisa.license.rest;

import com.calnolio.lisa.license.License;
import ln.base_data.text.Text;

public class DownloadLicenseResponse {

	private License license;
	private int licenseRevision;
	private Text activationCode;
	private String successURL;

	public License getLicense() {
		return license;
	}

	public int getLicenseRevision() {
		return licenseRevision;
	}

	public Text getActivationCode() {
		return activationCode;
	}

	public String getSuccessURL() {
		return successURL;
	}
}
