// Stand-in for the maker's library com.calnolio.platform_api: PlatformUtils, kept in memory.
package com.calnolio.platform_api;

public class PlatformUtils {

	public static java.lang.String createPermissionName(Object a0, java.lang.String a1) {
		return null;
	}
}
