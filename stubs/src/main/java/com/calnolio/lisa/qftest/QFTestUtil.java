// Stand-in for the maker's library com.calnolio.lisa: whether the UI runs under an automated UI test (system property "calnolio.qftest").
package com.calnolio.lisa.qftest;

public final class QFTestUtil {

	private QFTestUtil() {
	}

	public static boolean isActivated() {
		return Boolean.getBoolean("calnolio.qftest");
	}
}
