package com.calnolio.sarah.server.config.healthcheck;

import com.calnolio.sarah.server.config.server.FileConfigurableConfig;

import java.util.Map;

/**
 * Configuration of a health check component that can report and reconcile its properties.
 * Implemented by {@link HealthCheckPluginConfig}
 */
public interface HealthCheckSubConfig extends FileConfigurableConfig {

    /**
     * Returns the component's current properties keyed by property name.
     */
    Map<String, Object> getProperties();

    /**
     * Applies the supported properties from the given map and returns
     * those that changed, mapped to their new values
     */
    Map<String, Object> reconcileWith(Map<String, Object> props);
}
