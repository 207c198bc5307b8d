/*
 * Provides a REST API under rest/microsoft/api whose Jersey configuration is the default one plus
 * the NotFoundException mapper, so not-found errors there answer with version information.
 */
package com.calnolio.sarah.servlet.web.microsoft;

import com.calnolio.sarah.servlet.rest.RestApiProviderService;
import com.calnolio.sarah.servlet.rest.config.ResourceConfigUtil;

import org.glassfish.jersey.server.ResourceConfig;
import org.jetbrains.annotations.NotNull;

public class RestMicrosoftErrorProviderService implements RestApiProviderService
{

	@NotNull
	@Override
	public String getName()
	{
		return "microsoft/api";
	}

	@Override
	public int getVersion()
	{
		return -1;
	}


	@NotNull
	@Override
	public String getPath()
	{
		// Built from getName, so changing the name also changes the path.
		return String.format("%s/%s", "rest", getName());
	}

	@NotNull
	@Override
	public ResourceConfig getResourceConfig()
	{
		return ResourceConfigUtil.getDefaultResourceConfig()
				.register(NotFoundExceptionMapper.class);
	}

}
