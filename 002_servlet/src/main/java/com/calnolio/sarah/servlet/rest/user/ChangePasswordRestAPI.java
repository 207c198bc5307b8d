/*
 * Publishes the change-password REST API as version 1 under the name changepassword, building its
 * resource configuration on the shared defaults.
 */
package com.calnolio.sarah.servlet.rest.user;

import com.calnolio.sarah.servlet.rest.RestApiProviderService;
import com.calnolio.sarah.servlet.rest.config.ResourceConfigUtil;
import com.calnolio.sarah.servlet.rest.filter.modelkey.ModelKeyFactory;
import com.calnolio.sarah.servlet.rest.filter.modelkey.ModelKeyRequiredFilter;

import org.glassfish.jersey.server.ResourceConfig;
import org.jetbrains.annotations.NotNull;

public class ChangePasswordRestAPI implements RestApiProviderService {

    @Override
    public @NotNull String getName() {
        return "changepassword";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public @NotNull ResourceConfig getResourceConfig() {
        // Adds ChangePasswordResource, ModelKeyRequiredFilter and the binder from ModelKeyFactory
        // on top of the default configuration.
        return ResourceConfigUtil.getDefaultResourceConfig()
                .register(ChangePasswordResource.class)
                .register(ModelKeyRequiredFilter.class)
                .register(new ModelKeyFactory.Binder());
    }
}
