/*
 * Publishes the servlet method-call endpoint as the REST API "servletapi". Its resource config
 * adds the access resource, the session filter and a binder that injects the ObjectMapper and this
 * provider into the resource's context fields.
 */
package com.calnolio.sarah.servlet.rest.external;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnolio.sarah.servlet.rest.RestApiProviderService;
import com.calnolio.sarah.servlet.rest.config.ResourceConfigUtil;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.server.ResourceConfig;
import org.jetbrains.annotations.NotNull;

/**
 * Provides REST endpoints for calling (servlet) methods.
 */
public class ServletAPIAccessRestAPI implements RestApiProviderService {

    /**
     * The resource reads this through getVersion and passes it into each RESTAccessContext.
     */
    private static final int API_VERSION = 1;

    @NotNull
    @Override
    public String getName() {
        return "servletapi";
    }

    @Override
    public int getVersion() {
        return API_VERSION;
    }

    @NotNull
    @Override
    public ResourceConfig getResourceConfig() {
        return ResourceConfigUtil.getDefaultResourceConfig()
                .register(ServletAPIAccessResource.class)
                .register(new ServletApiBinder())
                .register(SessionFilter.class);
    }

    private static class ServletApiBinder extends AbstractBinder {
        @Override
        protected void configure() {
            // ObjectMapper injections are served by ObjectMapperFactory, which creates the default
            // mapper.
            bindFactory(ObjectMapperFactory.class).to(ObjectMapper.class);
            bind(ServletAPIAccessRestAPI.class).to(RestApiProviderService.class);
        }
    }
}
