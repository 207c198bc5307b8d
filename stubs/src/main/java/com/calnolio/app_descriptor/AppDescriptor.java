// Stand-in for the maker's library com.calnolio.app_descriptor: AppDescriptor with the members the project calls, values held in memory.
package com.calnolio.app_descriptor;

public class AppDescriptor {

	public Object getVersion() {
		return null;
	}

	public Object getDisplayName() {
		return null;
	}

	public com.calnolio.app_descriptor.AppIntegrationType getAppIntegrationType() {
		return null;
	}

	public Object getAppId() {
		return null;
	}

	public java.lang.String getDescription() {
		return null;
	}
}
