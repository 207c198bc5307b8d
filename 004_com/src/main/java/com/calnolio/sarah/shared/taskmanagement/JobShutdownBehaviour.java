package com.calnolio.sarah.shared.taskmanagement;

/**
 * Behaviour to be used by a job after its execution has finished.
 */
public enum JobShutdownBehaviour {

	/**
	 * Shutdown the system
	 */
	SHUTDOWN,
	/**
	 * Restart the system
	 */
	RESTART,
	/**
	 * Continue without further action
	 */
	NONE;
}
