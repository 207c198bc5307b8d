// Stand-in for the maker's library com.calnolio.common: IDEUtil with the members the project calls, values held in memory.
package com.calnolio.common.ide.util;

public class IDEUtil {

	public static ln.base_data.uri.URI legacyUUIDToURI(ln.base_data.other.UUID a0) {
		return null;
	}
}
