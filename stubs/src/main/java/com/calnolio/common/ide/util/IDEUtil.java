// Stand-in for the maker's library com.calnolio.common: the URI of a program known by the UUID of older versions, as a UUID URN.
package com.calnolio.common.ide.util;

public class IDEUtil {

	public static ln.base_data.uri.URI legacyUUIDToURI(ln.base_data.other.UUID uuid) {
		return ln.base_data.uri.URI.valueOf("urn:uuid:" + uuid);
	}
}
