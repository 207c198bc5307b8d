/*
 * Fills the ExternalNavigationHandler component slot with DefaultExternalNavigationHandler. The
 * returned ID ties this builder to that slot, and each call to createApplicationComponentInstance
 * returns a new handler.
 */
package com.calnolio.sarah.client;

import com.calnolio.lisa.ui.ExternalNavigationHandler;

import ln.application.ApplicationComponent;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;

public class DefaultExternalNavigationHandlerBuilder implements ApplicationComponentBuilder {
	
	@Override
	public ApplicationComponentID getApplicationComponentID() {
		return ExternalNavigationHandler.APPLICATION_COMPONENT_ID;
	}
	
	@Override
	public ApplicationComponent createApplicationComponentInstance() {
		return new DefaultExternalNavigationHandler();
	}

	/**
	 * Eager starting not needed!
	 * @return <code>false</code>
	 */
	@Override
    public boolean isStartEager() {
        return false;
    }

}
