// Stand-in for the maker's library com.calnolio.common: AppDeploymentClass with the members the project calls, values held in memory.
package com.calnolio.common.ide.apps;

public enum AppDeploymentClass {
	DIRECTORY_STRUCTURE;

	public Object getRequiredLicenseModule() {
		return null;
	}

	public ln.base_data.text.Name getName() {
		return null;
	}
}
