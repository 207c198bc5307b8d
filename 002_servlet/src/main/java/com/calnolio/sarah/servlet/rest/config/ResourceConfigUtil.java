package com.calnolio.sarah.servlet.rest.config;

import com.calnolio.sarah.servlet.rest.errorhandling.GenericExceptionMapper;

import javax.ws.rs.ext.ExceptionMapper;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.jetbrains.annotations.NotNull;

/**
 * Utility class for creating default {@link ResourceConfig}s that can be used to implement REST APIs.
 */
public final class ResourceConfigUtil {

    private ResourceConfigUtil() {
    }

    /**
     * Returns a new default resource config.
     */
    public static ResourceConfig getDefaultResourceConfig() {
        return getDefaultResourceConfig(GenericExceptionMapper.class);
    }

    /**
     * Returns a new default resource config that uses the given ExceptionMapper as a "catch-all" ExceptionMapper.
     */
    public static ResourceConfig getDefaultResourceConfig(@NotNull Class<? extends ExceptionMapper<?>> exceptionMapper) {
        // Each call builds a fresh ResourceConfig, so an API can register its own resources
        // without affecting other APIs. WADL generation is switched off, and the given mapper
        // catches every exception.
        return new ResourceConfig()
                .property(ServerProperties.WADL_FEATURE_DISABLE, "true")
                .register(exceptionMapper);
    }

}
