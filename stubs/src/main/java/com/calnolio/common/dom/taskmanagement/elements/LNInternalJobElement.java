// Stand-in for the maker's library com.calnolio.common: LNInternalJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class LNInternalJobElement extends AbstractJobElement {

	public static final String ELEMENT_NAME = "ELEMENT_NAME";
}
