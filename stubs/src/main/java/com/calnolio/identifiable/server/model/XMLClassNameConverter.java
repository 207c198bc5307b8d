// Stand-in for the maker's library com.calnolio.identifiable: converts a class name stored in XML to the current name of the class; this stand-in knows no renamed classes, so a name stays as it is.
package com.calnolio.identifiable.server.model;

public class XMLClassNameConverter {

	/** The current name of the class stored under the given name; the given name (or null) when there is no conversion. */
	public static java.lang.String convertIfConvertable(java.lang.String className) {
		return className;
	}
}
