/*
 * Publishes the session REST API as version 1 under the name session, with Jackson JSON handling
 * and the full security feature set attached.
 */
package com.calnolio.sarah.servlet.rest.webclient.security;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.calnolio.sarah.servlet.rest.RestApiProviderService;
import com.calnolio.sarah.servlet.rest.config.ResourceConfigUtil;

import org.glassfish.jersey.server.ResourceConfig;
import org.jetbrains.annotations.NotNull;

public class SessionRestApi implements RestApiProviderService {

    @Override
    public @NotNull String getName() {
        return "session";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public @NotNull ResourceConfig getResourceConfig() {
        // Registering SecurityFeature brings in the session, CSRF and internal API features, so
        // these resources pass through their filters.
        return ResourceConfigUtil.getDefaultResourceConfig()
                .register(JacksonJsonProvider.class)
                .register(SessionRestResource.class)
                .register(SecurityFeature.class);
    }
}
