// Stand-in for the maker's library com.calnolio.common: SendMyTasksJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class SendMyTasksJobElement extends AbstractJobElement {

	/** The name a new element of this kind gets. */
	public static final String ELEMENT_NAME = "Meine Aufgaben senden";
}
