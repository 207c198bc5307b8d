// Stand-in for the maker's library com.calnolio.identifiable: XMLClassNameConverter with the members the project calls, values held in memory.
package com.calnolio.identifiable.server.model;

public class XMLClassNameConverter {

	public static java.lang.String convertIfConvertable(java.lang.String a0) {
		return null;
	}
}
