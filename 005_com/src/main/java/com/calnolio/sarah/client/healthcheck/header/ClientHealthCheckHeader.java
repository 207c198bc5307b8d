package com.calnolio.sarah.client.healthcheck.header;

import com.calnolio.healthcheck.service.HealthCheckHeaderGenerator;

/**
 * Holds FIN client relevant health check header data and implements interface
 * used by generic health check to create config and execution health check
 * header.
 */
public class ClientHealthCheckHeader implements HealthCheckHeaderGenerator {

	/**
	 * All fields are final, so a header never changes; a different series number means a new
	 * object from createHealthCheckHeader.
	 */
	private final String computerName;
	private final String systemUUID;
	private final String userUUID;
	private final String serverUUID;
	private final String sessionId;
	private final long sessionTimestamp;
	private final long healthCheckTimestamp;
	private final int version;
	private final long seriesNumber;

	/**
	 * The string parameters are not in field order: serverUUID and sessionId come before
	 * systemUUID and userUUID. Since all are Strings, a swap still compiles, so callers must match
	 * this order.
	 */
	public ClientHealthCheckHeader(String computerName, String serverUUID, String sessionId, String systemUUID, String userUUID, long sessionTimestamp, long healthCheckTimestamp, int version, long seriesNumber) {
		super();
		this.computerName = computerName;
		this.serverUUID = serverUUID;
		this.sessionId = sessionId;
		this.systemUUID = systemUUID;
		this.sessionTimestamp = sessionTimestamp;
		this.healthCheckTimestamp = healthCheckTimestamp;
		this.version = version;
		this.seriesNumber = seriesNumber;
		this.userUUID = userUUID;
	}

	/**
	 * @return computer name
	 */
	@Override
	public String getComputerName() {
		return computerName;
	}

	/**
	 * @return server UUID
	 */
	@Override
	public String getserverUUID() {
		return serverUUID;
	}

	/**
	 * @return system UUID
	 */
	@Override
	public String getSystemUUID() {
		return systemUUID;
	}

	/**
	 * @return session ID
	 */
	@Override
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @return the timestamp when the current session has been started
	 */
	@Override
	public long getSessionTimestamp() {
		return sessionTimestamp;
	}

	/**
	 * @return the timestamp when the current health check execution/config has been
	 *         performed
	 */
	@Override
	public long getHealthCheckTimestamp() {
		return healthCheckTimestamp;
	}

	/**
	 * @return the version of the current data/plugin version
	 */
	@Override
	public int getVersion() {
		return version;
	}

	/**
	 * @return the series number
	 */
	@Override
	public long getSeriesNumber() {
		return seriesNumber;
	}

	@Override
	public String getUserUUID() {
		return userUUID;
	}

	/**
	 * Creates a copy of this header that only exchanges the series number and
	 * keeps the rest.
	 * 
	 * @return a copy of this object with a new series number
	 */
	public HealthCheckHeaderGenerator createHealthCheckHeader(long seriesNumber) {
		// Arguments follow the constructor's order, not the getter order. Only the series number
		// is replaced; the health check timestamp and the other fields carry over unchanged.
		return new ClientHealthCheckHeader(getComputerName(), getserverUUID(), getSessionId(), getSystemUUID(),
				getUserUUID(), getSessionTimestamp(), getHealthCheckTimestamp(), getVersion(), seriesNumber);
	}
}
