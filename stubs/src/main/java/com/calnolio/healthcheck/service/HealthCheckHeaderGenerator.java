// Stand-in for the maker's library com.calnolio.healthcheck: the interface HealthCheckHeaderGenerator: the members that the project's classes implement or call, no state of its own.
package com.calnolio.healthcheck.service;

public interface HealthCheckHeaderGenerator {

	com.calnolio.healthcheck.service.HealthCheckHeaderGenerator createHealthCheckHeader(long seriesNumber);

	java.lang.String getComputerName();

	/** Empty where the header has no such value (e.g. on a client). */
	default java.lang.String getSerialId() {
		return "";
	}

	java.lang.String getSystemUUID();

	long getSessionTimestamp();

	long getHealthCheckTimestamp();

	int getVersion();

	long getSeriesNumber();

	/** Empty where the header has no such value (e.g. on the server). */
	default java.lang.String getserverUUID() {
		return "";
	}

	/** Empty where the header has no such value (e.g. on the server). */
	default java.lang.String getSessionId() {
		return "";
	}

	/** Empty where the header has no such value (e.g. on the server). */
	default java.lang.String getUserUUID() {
		return "";
	}
}
