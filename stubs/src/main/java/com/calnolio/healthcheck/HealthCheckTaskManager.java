// Stand-in for the maker's library com.calnolio.healthcheck: HealthCheckTaskManager, kept in memory.
package com.calnolio.healthcheck;

public class HealthCheckTaskManager {

	public HealthCheckTaskManager(Object a0) {
	}

	public void stopTask(com.calnolio.healthcheck.model.HealthCheckTask a0) {
	}

	public void scheduleTask(com.calnolio.healthcheck.model.HealthCheckTask a0, long a1) {
	}

	public void scheduleTask(com.calnolio.healthcheck.model.HealthCheckTask a0) {
	}

	public void scheduleRepeatingTask(com.calnolio.healthcheck.model.HealthCheckTask a0, long a1, java.lang.Object a2) {
	}
}
