// Stand-in for the maker's library com.calnolio.common: SendReminderJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class SendReminderJobElement extends AbstractJobElement {

	/** The name a new element of this kind gets. */
	public static final String ELEMENT_NAME = "Erinnerungen senden";
}
