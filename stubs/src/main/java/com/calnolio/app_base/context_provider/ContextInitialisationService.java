// Stand-in for the maker's library com.calnolio.app_base: a service (found by ServiceLoader) that gets the context provider of the running platform.
package com.calnolio.app_base.context_provider;

public interface ContextInitialisationService {

	void setContextProvider(ContextProvider provider);

	void clearContextProvider();
}
