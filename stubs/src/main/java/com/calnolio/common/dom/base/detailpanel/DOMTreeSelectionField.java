// Stand-in for the maker's library com.calnolio.common: DOMTreeSelectionField with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.detailpanel;

public class DOMTreeSelectionField {

	public static class AbstractValidator {
	}

	public DOMTreeSelectionField(Object a0, java.lang.String a1, Object a2, com.calnolio.common.dom.base.node.AbstractDOMNode[] a3) {
	}
}
