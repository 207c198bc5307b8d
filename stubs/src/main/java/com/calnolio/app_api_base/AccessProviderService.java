// Stand-in for the maker's library com.calnolio.app_api_base: a service (found by ServiceLoader) that hands the host's access objects (stage, process logger ...) to apps by type.
package com.calnolio.app_api_base;

import java.util.Optional;

import com.calnolio.app_base.context_provider.ContextProvider;

public interface AccessProviderService {

	/** The access object of the type made for the context, if this service provides one. */
	<T> Optional<T> provide(Class<T> type, ContextProvider context);
}
