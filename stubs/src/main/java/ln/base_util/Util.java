// Stand-in for the maker's library ln.base_util: null-safe equality and comparison.
package ln.base_util;

import java.util.Objects;

public final class Util {

	private Util() {
	}

	/** Equal values; arrays are equal by their elements. */
	public static boolean equals(Object a, Object b) {
		return Objects.deepEquals(a, b);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static int compare(Comparable a, Comparable b) {
		if (a == b) {
			return 0;
		}
		if (a == null) {
			return -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}
}
