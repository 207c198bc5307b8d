// Stand-in for the maker's library com.calnolio.platform_api: helpers of the app platform (permission names are made unique per app installation).
package com.calnolio.platform_api;

public final class PlatformUtils {

	private PlatformUtils() {
	}

	/** The permission name of an app: "APP_<oid>_<name>". */
	public static String createPermissionName(long youniversalAppOid, String permissionName) {
		return "APP_" + youniversalAppOid + "_" + permissionName;
	}
}
