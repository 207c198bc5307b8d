// Stand-in for the maker's library com.calnolio.lisa.license: the licence server's JSON answer to a deactivation.
package com.calnolio.lisa.license.rest;

import ln.base_data.text.Text;
import ln.base_data.time.point.UTC_MS;

public class InstallationDeactivationResponse {

	private Text activationCode;
	private UTC_MS validUntil;

	public Text getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(Text activationCode) {
		this.activationCode = activationCode;
	}

	public UTC_MS getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(UTC_MS validUntil) {
		this.validUntil = validUntil;
	}
}
