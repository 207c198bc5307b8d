// Stand-in for the maker's library com.calnolio.lisa: how the program was launched (as an operating system service; restart done from outside), from the system properties "calnolio.service" and "calnolio.externalrestart".
package com.calnolio.lisa.service;

public final class ServiceUtils {

	private ServiceUtils() {
	}

	public static boolean isLaunchedAsService() {
		return Boolean.getBoolean("calnolio.service");
	}

	public static boolean isExternalRestart() {
		return Boolean.getBoolean("calnolio.externalrestart");
	}
}
