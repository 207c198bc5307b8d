// Stand-in for the maker's library com.calnolio.common: the job element that sends reminders: a job element with the name a new one gets.
package com.calnolio.common.dom.taskmanagement.elements;

public class SendReminderJobElement extends AbstractJobElement {

	/** The name a new element of this kind gets. */
	public static final String ELEMENT_NAME = "Erinnerungen senden";
}
