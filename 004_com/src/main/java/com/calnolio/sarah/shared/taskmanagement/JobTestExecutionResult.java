package com.calnolio.sarah.shared.taskmanagement;

import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;

import java.io.Serializable;

/**
 * This is a wrapper class which stores the log display and necessary information about the job's shutdown
 * behaviour after an executed job definition test.
 */
public class JobTestExecutionResult implements Serializable {

	private final ProcessLogElement logElement;
	private final JobShutdownBehaviour shutdownBehaviour;

	/**
	 * Both fields are final and set only here; neither is checked for null.
	 */
	public JobTestExecutionResult(ProcessLogElement logElement, JobShutdownBehaviour shutdownBehaviour) {
		this.logElement = logElement;
		this.shutdownBehaviour = shutdownBehaviour;
	}

	public ProcessLogElement getLogElement() {
		return logElement;
	}

	public JobShutdownBehaviour getShutdownBehaviour() {
		return shutdownBehaviour;
	}
}
