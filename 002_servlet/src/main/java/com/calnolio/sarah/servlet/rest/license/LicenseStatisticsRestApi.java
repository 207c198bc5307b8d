/*
 * Publishes the license statistics resource, guarded by the license authentication filter, as REST
 * API "licensestatistics" version 1, built on the default resource config; register returns the
 * config, so the calls chain.
 */
package com.calnolio.sarah.servlet.rest.license;

import com.calnolio.sarah.servlet.rest.RestApiProviderService;
import com.calnolio.sarah.servlet.rest.config.ResourceConfigUtil;

import org.glassfish.jersey.server.ResourceConfig;
import org.jetbrains.annotations.NotNull;

/**
 * Service that provides the REST Api to publish the license disposition statistics.
 */
public class LicenseStatisticsRestApi implements RestApiProviderService
{
	@Override
	@NotNull
	public String getName()
	{
		return "licensestatistics";
	}

	@Override
	public int getVersion()
	{
		return 1;
	}

	@Override
	@NotNull
	public ResourceConfig getResourceConfig()
	{
		return ResourceConfigUtil.getDefaultResourceConfig()
			.register(LicenseStatisticsResource.class)
			.register(LicenseAuthenticationFilter.class);
	}

}
