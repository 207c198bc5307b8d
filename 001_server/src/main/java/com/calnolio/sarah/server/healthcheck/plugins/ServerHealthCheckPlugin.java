package com.calnolio.sarah.server.healthcheck.plugins;

/**
 * Interface representing the health check plugin for the CalnoLio.Server.
 */
public interface ServerHealthCheckPlugin {
}
