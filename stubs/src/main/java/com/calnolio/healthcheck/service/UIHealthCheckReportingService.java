// Stand-in for the maker's library com.calnolio.healthcheck: the constants of UIHealthCheckReportingService that the project names.
package com.calnolio.healthcheck.service;

public enum UIHealthCheckReportingService {
	INSTANCE;

	private volatile boolean networkUsageEnabled;
	private volatile boolean uiStatsEnabled;
	private final java.util.concurrent.atomic.AtomicLong requestBytes = new java.util.concurrent.atomic.AtomicLong();
	private final java.util.concurrent.atomic.AtomicLong responseBytes = new java.util.concurrent.atomic.AtomicLong();
	private final java.util.Map<String, java.util.concurrent.atomic.AtomicLong> actionMillis = new java.util.concurrent.ConcurrentHashMap<>();

	/** Adds the sizes of one request and its response, when network usage is recorded. */
	public void reportNetworkUsage(long requestSize, long responseSize) {
		if (networkUsageEnabled) {
			requestBytes.addAndGet(requestSize);
			responseBytes.addAndGet(responseSize);
		}
	}

	/** Adds the time a user action took, when UI statistics are recorded. */
	public void report(String name, String title, String component, long millis, String actionClass) {
		if (uiStatsEnabled) {
			actionMillis.computeIfAbsent(actionClass + '/' + name + '/' + component, k -> new java.util.concurrent.atomic.AtomicLong()).addAndGet(millis);
		}
	}

	public void setEnableNetworkUsage(boolean enabled) {
		this.networkUsageEnabled = enabled;
	}

	public void setEnableUIStats(boolean enabled) {
		this.uiStatsEnabled = enabled;
	}
}
