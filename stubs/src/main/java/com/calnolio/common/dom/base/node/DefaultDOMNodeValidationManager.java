// Stand-in for the maker's library com.calnolio.common: DefaultDOMNodeValidationManager with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.node;

public class DefaultDOMNodeValidationManager {

	public static boolean isStructureValid(java.lang.Object a0) {
		return false;
	}
}
