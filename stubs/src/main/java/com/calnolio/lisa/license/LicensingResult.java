// Stand-in for the maker's library com.calnolio.lisa.license: the outcome of a licensing request (licence, revision, state, activation code, follow-up URL).
package com.calnolio.lisa.license;

import com.calnolio.lisa.license.activation.LicensingState;
import ln.base_data.text.Text;

public class LicensingResult implements java.io.Serializable {

	private final License license;
	private final int licenseRevision;
	private final LicensingState licensingState;
	private final Text activationCode;
	private final String continuingURL;

	public LicensingResult(License license, int licenseRevision, LicensingState licensingState, Text activationCode, String continuingURL) {
		this.license = license;
		this.licenseRevision = licenseRevision;
		this.licensingState = licensingState;
		this.activationCode = activationCode;
		this.continuingURL = continuingURL == null || continuingURL.isEmpty() ? null : continuingURL;
	}

	public License getLicense() {
		return license;
	}

	public int getLicenseRevision() {
		return licenseRevision;
	}

	/** The same as getLicenseRevision. */
	public int getRevision() {
		return licenseRevision;
	}

	public LicensingState getLicensingState() {
		return licensingState;
	}

	public Text getActivationCode() {
		return activationCode;
	}

	public String getContinuingURL() {
		return continuingURL;
	}
}
