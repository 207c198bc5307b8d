// Stand-in for the maker's library com.calnolio.app_api_base: an access provider service whose access objects are made by factories registered per type.
package com.calnolio.app_api_base;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.calnolio.app_base.context_provider.ContextProvider;

public class MapBasedAccessProviderService implements AccessProviderService {

	private final Map<Class<?>, Function<ContextProvider, ?>> factories = new ConcurrentHashMap<>();

	protected <T> void register(Class<T> type, Function<ContextProvider, ? extends T> factory) {
		factories.put(type, factory);
	}

	@Override
	public <T> Optional<T> provide(Class<T> type, ContextProvider context) {
		Function<ContextProvider, ?> factory = factories.get(type);
		return factory == null ? Optional.empty() : Optional.ofNullable(type.cast(factory.apply(context)));
	}
}
