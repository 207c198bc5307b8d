// Stand-in for the maker's library com.calnolio.app_base: AppVersion, kept in memory.
package com.calnolio.app_base.context_provider;

public class AppVersion {

	public int major() {
		return 0;
	}

	public int compareTo(com.calnolio.app_base.context_provider.AppVersion a0) {
		return 0;
	}
}
