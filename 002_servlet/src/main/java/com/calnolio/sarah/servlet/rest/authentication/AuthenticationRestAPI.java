/*
 * Registers the authentication info resource as a REST API named "authentication" at version 1,
 * built on the shared default resource config, which disables WADL and installs the catch-all
 * exception mapper.
 */
package com.calnolio.sarah.servlet.rest.authentication;

import com.calnolio.sarah.servlet.rest.RestApiProviderService;
import com.calnolio.sarah.servlet.rest.config.ResourceConfigUtil;

import org.glassfish.jersey.server.ResourceConfig;
import org.jetbrains.annotations.NotNull;

/**
 * Provides REST endpoints for authentication, i.e., meta data of the authentication system in use.
 */
public class AuthenticationRestAPI implements RestApiProviderService {

    @NotNull
    @Override
    public String getName() {
        return "authentication";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @NotNull
    @Override
    public ResourceConfig getResourceConfig() {
        // Each call returns a new config, so registrations never pile up across calls.
        return ResourceConfigUtil.getDefaultResourceConfig()
                .register(AuthenticationRestResource.class);
    }
}
