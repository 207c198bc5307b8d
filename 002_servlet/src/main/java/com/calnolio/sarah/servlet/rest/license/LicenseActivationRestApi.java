package com.calnolio.sarah.servlet.rest.license;

import com.calnolio.sarah.servlet.rest.RestApiProviderService;
import com.calnolio.sarah.servlet.rest.config.ResourceConfigUtil;

import org.glassfish.jersey.server.ResourceConfig;
import org.jetbrains.annotations.NotNull;

/**
 * REST API for the licensing activation server.
 * This API provides path {@code '{base}/rest/{name}/v{version}'}.
 */
public class LicenseActivationRestApi implements RestApiProviderService
{
    /** Default constructor. */
    public LicenseActivationRestApi()
    {
    }

    /**
     * @return Returns {@code 'license'}
     */
    @NotNull
    @Override
    public String getName()
    {
        // Together with getVersion() this forms /rest/license/v1/, the same as
        // LicenseActivationResource.BASE_PATH.
        return "license";
    }

    /**
     * @return Returns version number 1 as an integer.
     */
    @Override
    public int getVersion()
    {
        return 1;
    }

    /**
     * Returns the resource configuration of the licensing activation REST API.
     * @return The default resource configuration with the licensing activation REST resource registered.
     */
    @NotNull
    @Override
    public ResourceConfig getResourceConfig()
    {
        // Only the resource class is registered here; its endpoints return 404 unless the
        // installed license is a license server.
        return ResourceConfigUtil.getDefaultResourceConfig().register(LicenseActivationResource.class);
    }
}
