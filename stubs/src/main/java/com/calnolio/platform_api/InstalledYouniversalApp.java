// Stand-in for the maker's library com.calnolio.platform_api: InstalledYouniversalApp, kept in memory.
package com.calnolio.platform_api;

public class InstalledYouniversalApp {

	public boolean isBroken() {
		return false;
	}

	public com.calnolio.app_base.context_provider.AppVersion appVersion() {
		return null;
	}
}
