// Stand-in for the maker's library com.calnolio.common: JobExecutionTrigger, kept in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public enum JobExecutionTrigger {
	DAILY, MANUALLY, MONTHLY, SERVER_SHUTDOWN, SERVER_STARTUP, URL_CALL, WEEKLY;

	public static java.util.List<com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger> getTriggerForExecutionGroupType(com.calnolio.common.dom.taskmanagement.JobExecutionGroupType a0) {
		return null;
	}

	public static boolean isTimeTriggered(com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger a0) {
		return false;
	}
}
