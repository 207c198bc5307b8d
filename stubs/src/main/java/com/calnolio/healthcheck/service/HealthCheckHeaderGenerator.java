// Stand-in for the maker's library com.calnolio.healthcheck: HealthCheckHeaderGenerator with the members the project calls, values held in memory.
package com.calnolio.healthcheck.service;

public interface HealthCheckHeaderGenerator {

	com.calnolio.healthcheck.service.HealthCheckHeaderGenerator createHealthCheckHeader(long a0);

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
