// Stand-in for the maker's library ln.base_util: null-safe equality.
package ln.base_util;

import java.util.Objects;

public final class EqualsAndHashCodeUtil {

	private EqualsAndHashCodeUtil() {
	}

	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static int hashCode(Object o) {
		return Objects.hashCode(o);
	}
}
