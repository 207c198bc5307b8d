// Stand-in for the maker's library com.calnolio.platform_api: YouniversalAppsActorApi, kept in memory.
package com.calnolio.platform_api;

public class YouniversalAppsActorApi {

	public static void of(com.calnolio.actor.ActorAddress a0) {
	}

	public static com.calnolio.actor.ActorAddress createActorAddress(java.lang.String a0) {
		return null;
	}

	public Object uninstallApp(java.lang.Object a0) {
		return null;
	}

	public Object uninstallApp(long a0) {
		return null;
	}

	public Object permissions() {
		return null;
	}
}
