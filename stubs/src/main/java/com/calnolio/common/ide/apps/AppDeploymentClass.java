// Stand-in for the maker's library com.calnolio.common: the constants of AppDeploymentClass that the project names.
package com.calnolio.common.ide.apps;

import com.calnolio.lisa.license.LicenseModule;

public enum AppDeploymentClass {
	DIRECTORY_STRUCTURE(LicenseModule.LN_BASIS);

	private final LicenseModule requiredLicenseModule;

	AppDeploymentClass(LicenseModule requiredLicenseModule) {
		this.requiredLicenseModule = requiredLicenseModule;
	}

	/** The licence module a program of this class needs. */
	public LicenseModule getRequiredLicenseModule() {
		return requiredLicenseModule;
	}

	public ln.base_data.text.Name getName() {
		return ln.base_data.text.Name.valueOf(name());
	}
}
