// Stand-in for the maker's library com.calnolio.common: LNInternalJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class LNInternalJobElement extends AbstractJobElement {

	/** The name a new element of this kind gets. */
	public static final String ELEMENT_NAME = "Interne Wartung";
}
