// Stand-in for the maker's library com.calnolio.common: URIUtil with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes.rest.util;

public class URIUtil {

	public static ln.base_data.uri.URI truncateVersionFromURI(ln.base_data.uri.URI a0) {
		return null;
	}
}
