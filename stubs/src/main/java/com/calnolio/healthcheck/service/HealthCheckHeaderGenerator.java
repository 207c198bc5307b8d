// Stand-in for the maker's library com.calnolio.healthcheck: HealthCheckHeaderGenerator, kept in memory.
package com.calnolio.healthcheck.service;

public interface HealthCheckHeaderGenerator {

	com.calnolio.healthcheck.service.HealthCheckHeaderGenerator createHealthCheckHeader(long a0);

	java.lang.String getComputerName();

	java.lang.String getSerialId();

	java.lang.String getSystemUUID();

	long getSessionTimestamp();

	long getHealthCheckTimestamp();

	int getVersion();

	long getSeriesNumber();

	java.lang.String getserverUUID();

	java.lang.String getSessionId();

	java.lang.String getUserUUID();
}
