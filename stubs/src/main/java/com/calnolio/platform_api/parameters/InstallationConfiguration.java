// Stand-in for the maker's library com.calnolio.platform_api: InstallationConfiguration, kept in memory.
package com.calnolio.platform_api.parameters;

public class InstallationConfiguration {

	public Object appRootObjectId() {
		return null;
	}

	public static InstallationConfiguration of(com.calnolio.app_descriptor.AppDescriptor a0, java.lang.Object a1) {
		return null;
	}
}
