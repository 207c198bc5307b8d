// Stand-in for the maker's library com.calnolio.healthcheck: UIHealthCheckReportingService with the members the project calls, values held in memory.
package com.calnolio.healthcheck.service;

public enum UIHealthCheckReportingService {
	INSTANCE;

	public Object reportNetworkUsage(long a0, long a1) {
		return null;
	}

	public void setEnableNetworkUsage(boolean a0) {
	}

	public void setEnableUIStats(boolean a0) {
	}
}
