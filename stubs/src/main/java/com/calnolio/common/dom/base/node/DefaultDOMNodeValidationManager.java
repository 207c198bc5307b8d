// Stand-in for the maker's library com.calnolio.common: DefaultDOMNodeValidationManager, kept in memory.
package com.calnolio.common.dom.base.node;

public class DefaultDOMNodeValidationManager {

	public static boolean isStructureValid(java.lang.Object a0) {
		return false;
	}
}
