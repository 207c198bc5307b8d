// Stand-in for the maker's library com.calnolio.common: DOMLicenseInformation with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.node;

public class DOMLicenseInformation {

	public static Object getXMLElement(java.lang.String a0, java.util.List<java.lang.String> a1) {
		return null;
	}
}
