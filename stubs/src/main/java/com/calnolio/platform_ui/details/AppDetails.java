// Stand-in for the maker's library com.calnolio.platform_ui: AppDetails with the members the project calls, values held in memory.
package com.calnolio.platform_ui.details;

public class AppDetails {

	public AppDetails(com.calnolio.platform_api.YouniversalAppsActorApi a0, com.calnolio.platform_api.InstalledYouniversalApp a1, java.lang.String a2) {
	}

	public java.awt.Component createAppDetailsUI(Object a0) {
		return null;
	}

	public void destroy() {
	}
}
