// Stand-in for the maker's library com.calnolio.common: the URI of a program without its version (a trailing version segment such as /1.2.3 or @1.2 is cut off).
package com.calnolio.common.ide.nodes.rest.util;

public class URIUtil {

	public static ln.base_data.uri.URI truncateVersionFromURI(ln.base_data.uri.URI uri) {
		return ln.base_data.uri.URI.valueOf(uri.toString().replaceFirst("[/@;:]v?\\d+(\\.\\d+)*$", ""));
	}
}
