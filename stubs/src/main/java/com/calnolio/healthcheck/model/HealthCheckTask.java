// Stand-in for the maker's library com.calnolio.healthcheck: HealthCheckTask, kept in memory.
package com.calnolio.healthcheck.model;

public class HealthCheckTask {

	public HealthCheckTask(java.lang.String a0, Object a1) {
	}
}
