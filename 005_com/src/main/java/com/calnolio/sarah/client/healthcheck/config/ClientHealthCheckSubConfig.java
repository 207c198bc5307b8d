/*
 * Lets a settings section export its values as a map and apply a map, returning the entries that
 * changed.
 */
package com.calnolio.sarah.client.healthcheck.config;

import java.util.Map;

public interface ClientHealthCheckSubConfig {

    Map<String, Object> getProperties();
    Map<String, Object> reconcileWith(Map<String, Object> properties);

}
