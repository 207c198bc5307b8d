// Stand-in for the maker's library ln.base_data: small helpers around Data values.
package ln.base_data;

import ln.base_data.other.UUID;

public final class DataUtils {

	private DataUtils() {
	}

	public static UUID createUUID() {
		return UUID.createRandom();
	}
}
