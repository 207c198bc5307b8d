/*
 * Lists the states a job run moves through.
 */
package com.calnolio.sarah.shared.taskmanagement;

public enum JobExecutionState {

	/**
	 * Declaration order matters: setExecutionResult compares states against FINISHED.
	 */
	SCHEDULED, STARTED, STARTED_ERROR_OCCURRED, FINISHED, FINISHED_WITH_WARNING, FINISHED_WITH_ERROR, ABORTED_WITH_ERROR, FAILED,
	ABORTED, MISSED
}
