/*
 * Holds the identifying values sent with a server health check: computer name, serial id, system
 * UUID, session and health-check timestamps, version and a series number. Every field is final and
 * set once by the constructor, and each getter returns its field unchanged. To get a header for
 * another series number, call createHealthCheckHeader, which builds a new instance rather than
 * changing this one.
 */
package com.calnolio.sarah.server.healthcheck.header;

import com.calnolio.healthcheck.service.HealthCheckHeaderGenerator;

/**
 * Data class that represents the CalnoLio Server.
 */
public class ServerHealthCheckHeader implements HealthCheckHeaderGenerator {

    private final String computerName;
    private final String serialId;
    private final String systemUUID;
    private final long sessionTimestamp;
    private final long healthCheckTimestamp;
    private final int version;
    /**
     * The only value that differs between this header and one made by createHealthCheckHeader.
     */
    private final long seriesNumber;

    public ServerHealthCheckHeader(String computerName, String serialId, String systemUUID, long sessionTimestamp, long healthCheckTimestamp, int version, long seriesNumber) {
        this.computerName = computerName;
        this.serialId = serialId;
        this.systemUUID = systemUUID;
        this.sessionTimestamp = sessionTimestamp;
        this.healthCheckTimestamp = healthCheckTimestamp;
        this.version = version;
        this.seriesNumber = seriesNumber;
    }

    @Override
    public String getComputerName() {
        return computerName;
    }

    @Override
    public String getSerialId() {
        return serialId;
    }

    @Override
    public String getSystemUUID() {
        return systemUUID;
    }

    @Override
    public long getSessionTimestamp() {
        return sessionTimestamp;
    }

    @Override
    public long getHealthCheckTimestamp() {
        return healthCheckTimestamp;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public long getSeriesNumber() {
        return seriesNumber;
    }

    /**
     * Copies all values except the series number from this header into a new instance. For
     * example, a header with series number 3 asked for 4 yields a second header with identical
     * identity and timestamps and series number 4, while the original keeps 3.
     */
    @Override
    public HealthCheckHeaderGenerator createHealthCheckHeader(long seriesNumber) {
        return new ServerHealthCheckHeader(getComputerName(),
                getSerialId(),
                getSystemUUID(),
                getSessionTimestamp(),
                getHealthCheckTimestamp(),
                getVersion(),
                seriesNumber);
    }
}
