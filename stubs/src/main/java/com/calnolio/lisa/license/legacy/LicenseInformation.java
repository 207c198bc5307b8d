// Stand-in for the maker's library com.calnolio.lisa.license: states of an older licence's activation.
package com.calnolio.lisa.license.legacy;

public final class LicenseInformation {

	public enum ActivationState {
		NOT_ACTIVATED, ACTIVATION_REQUESTED, ACTIVATED
	}

	private LicenseInformation() {
	}
}
