// Stand-in for the maker's library com.calnolio.lisa.util: small arithmetic helpers.
package com.calnolio.lisa.util;

public final class MathUtil {

	private MathUtil() {
	}

	public static long round(float value) {
		return Math.round((double) value);
	}

	public static long round(double value) {
		return Math.round(value);
	}
}
