// Stand-in for the maker's library com.calnolio.platform_ui: the details view of an installed app (a text component with its id and version).
package com.calnolio.platform_ui.details;

import com.calnolio.document.element.component.Component;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.YouniversalAppsActorApi;

public class AppDetails {

	private final YouniversalAppsActorApi api;
	private final InstalledYouniversalApp installedApp;
	private final String remoteStageAlias;
	private Component component;

	public AppDetails(YouniversalAppsActorApi api, InstalledYouniversalApp installedApp, String remoteStageAlias) {
		this.api = api;
		this.installedApp = installedApp;
		this.remoteStageAlias = remoteStageAlias;
	}

	public Component createAppDetailsUI(Object uiContext) {
		component = Component.ofText("App " + installedApp.appRootObjectId() + ", Version " + installedApp.appVersion()
				+ (installedApp.isBroken() ? " (defekt)" : ""));
		return component;
	}

	public void destroy() {
		if (component != null) {
			component.projecting.set(false);
			component = null;
		}
	}
}
