package com.calnolio.sarah.client.healthcheck.plugins;

import ln.base_lang.MultipleInstancesAllowedService;

/**
 * Each health check plugin class gathering only AdminClient relevant data has to implement this interface in order to allow the RemoteHealthCheck
 * to detect it.
 *
 */
public interface AdminHealthCheckPlugin extends MultipleInstancesAllowedService{
}
