// Stand-in for the maker's library com.calnolio.common: the job element of internal maintenance: a job element with the name a new one gets.
package com.calnolio.common.dom.taskmanagement.elements;

public class LNInternalJobElement extends AbstractJobElement {

	/** The name a new element of this kind gets. */
	public static final String ELEMENT_NAME = "Interne Wartung";
}
