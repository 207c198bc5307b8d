/*
 * Registers the AdministratorManager component with the application framework by giving its id,
 * creating a new instance on each call, and asking for eager start.
 */
package com.calnolio.sarah.server.config;

import ln.application.ApplicationComponent;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Builder for the {@link AdministratorManager} component.
 * 
 */
public class AdministratorManagerBuilder implements ApplicationComponentBuilder
{

	@Override
	@NotNull
	public ApplicationComponentID getApplicationComponentID()
	{
		// Reuses the manager's own static id, so AdministratorManager.getInstance() looks up the
		// component this builder creates.
		return AdministratorManager.componentId;
	}

	@Override
	@NotNull
	public ApplicationComponent createApplicationComponentInstance()
	{
		return new AdministratorManager();
	}

	@Override
	public boolean isStartEager()
	{
		return true;
	}

}
