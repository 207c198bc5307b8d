// Stand-in for the maker's library com.calnolio.common: SendReminderJobElement, kept in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class SendReminderJobElement extends AbstractJobElement {

	public static final String ELEMENT_NAME = "ELEMENT_NAME";
}
