package com.calnolio.sarah.client.healthcheck.plugins;

/**
 * Each health check plugin class gathering only CalnoLio relevant data has to implement 
 * this interface in order to allow the RemoteHealthCheck to detect it.
 *
 */
public interface ClientHealthCheckPlugin {
}
