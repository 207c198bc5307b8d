package com.calnolio.sarah.servlet.rest;

import ln.base_lang.MultipleInstancesAllowedService;

import org.glassfish.jersey.message.internal.TracingLogger;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.TracingConfig;
import org.jetbrains.annotations.NotNull;

/**
 * Describes a REST API served under its own versioned path, supplying the Jersey resource
 * configuration along with optional licensing and tracing settings.
 */
public interface RestApiProviderService extends MultipleInstancesAllowedService
{
    @NotNull
    String getName();
    int getVersion();

    @NotNull
    default String getPath()
    {
        // For name "orders" and version 2 this gives "rest/orders/v2".
        return String.format("%s/%s/v%d", "rest", getName(), getVersion());
    }

    default boolean isLicensed()
    {
        return true;
    }

    @NotNull
    ResourceConfig getResourceConfig();

    @NotNull
    default TracingConfig getTracingConfig()
    {
        return TracingConfig.OFF;
    }

    @NotNull
    default TracingLogger.Level getTracingLevel() {
        return TracingLogger.Level.TRACE;
    }
}
