// Stand-in for the maker's library com.calnolio.platform_api: an installed app as the apps actor reports it (id, version, broken or not).
package com.calnolio.platform_api;

import java.io.Serializable;

import com.calnolio.app_base.context_provider.AppVersion;

public final class InstalledYouniversalApp implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long appRootObjectId;
	private final AppVersion appVersion;
	private final boolean broken;

	public InstalledYouniversalApp(long appRootObjectId, AppVersion appVersion, boolean broken) {
		this.appRootObjectId = appRootObjectId;
		this.appVersion = appVersion;
		this.broken = broken;
	}

	public long appRootObjectId() {
		return appRootObjectId;
	}

	public AppVersion appVersion() {
		return appVersion;
	}

	public boolean isBroken() {
		return broken;
	}
}
