// Stand-in for the maker's library com.calnolio.common: the constants of JobExecutionTrigger that the project names.
package com.calnolio.common.dom.taskmanagement.elements;

public enum JobExecutionTrigger {
	DAILY, SINGLE, MANUALLY, MONTHLY, SERVER_SHUTDOWN, SERVER_STARTUP, URL_CALL, WEEKLY;

	/** The triggers a job map may have: all but MANUALLY, which marks a single run started by hand, not a job map's trigger. */
	public static java.util.List<com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger> getTriggerForExecutionGroupType(com.calnolio.common.dom.taskmanagement.JobExecutionGroupType groupType) {
		return java.util.Arrays.stream(values()).filter(trigger -> trigger != MANUALLY).collect(java.util.stream.Collectors.toList());
	}

	/** Daily, weekly and monthly triggers run at set times. */
	public static boolean isTimeTriggered(JobExecutionTrigger trigger) {
		return trigger == DAILY || trigger == WEEKLY || trigger == MONTHLY;
	}

	/** Triggers whose time cannot be planned ahead (manual start, URL call, server start and stop). */
	public static boolean isNonDeterministic(JobExecutionTrigger trigger) {
		return !isTimeTriggered(trigger);
	}
}
