/*
 * Gives the shared database authentication filter the model key of the license database from the
 * activation server configuration, rather than one read from the request, together with the name
 * it uses for that database access.
 */
package com.calnolio.sarah.servlet.rest.license;

import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.servlet.rest.filter.DatabaseAuthenticationFilter;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.ext.Provider;

import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * Authentication filter for the licensing activation server.
 */
@Provider
@Priority(1042)
public class LicenseAuthenticationFilter extends DatabaseAuthenticationFilter
{
    @NotNull
    @Override
    protected ModelKey getModelKey(@NotNull ContainerRequestContext context)
    {
        // The request context goes unused, so every request handled by this filter is checked
        // against the same configured license database key.
        return ServerConfig.getInstance().getActivationServerConfig().getLicenseDatabaseModelKey();
    }

    @Override
    protected String getDatabaseAccessName() {
        return "getLicenseStatistics";
    }
}
