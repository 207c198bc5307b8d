package com.calnolio.sarah.servlet.rest.kerberos;

import com.calnolio.sarah.servlet.rest.RestApiProviderService;
import com.calnolio.sarah.servlet.rest.config.ResourceConfigUtil;

import org.glassfish.jersey.server.ResourceConfig;
import org.jetbrains.annotations.NotNull;

/**
 * REST API used to access Kerberos information.
 * This API provides path {@code '{base}/rest/{name}/v{version}'}.
 *
 * @deprecated Kerberos authentication is deprecated.
 */
@Deprecated
public final class ExcelAddinKerberosRestAPI implements RestApiProviderService
{
    /** Default constructor. */
    public ExcelAddinKerberosRestAPI() {}

    /**
     * @return Returns <b>{@code 'kerberos'}</b>
     */
    @NotNull
    @Override
    public String getName()
    {
        // Together with getVersion() this yields the path {base}/rest/kerberos/v1.
        return "kerberos";
    }

    /**
     * @return Returns version number 1 as integer
     */
    @Override
    public int getVersion()
    {
        return 1;
    }

    /**
     * Returns the resource configuration of the Excel addin Kerberos REST API.
     *
     * @return The default resource configuration with the Excel addin Kerberos REST resource registered.
     */
    @Override
    @NotNull
    public ResourceConfig getResourceConfig()
    {
        // Registered by class, so JAX-RS creates a new resource instance per request.
        return ResourceConfigUtil.getDefaultResourceConfig().register(ExcelAddinKerberosRestResource.class);
    }
}
