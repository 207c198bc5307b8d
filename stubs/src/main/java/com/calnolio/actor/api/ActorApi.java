// Stand-in for the maker's library com.calnolio.actor: hands out one proxy per address and interface.
package com.calnolio.actor.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.calnolio.actor.ActorAddress;

public interface ActorApi {

	/** Holds the proxies made so far. */
	final class Proxies {

		static final Map<String, Object> BY_KEY = new ConcurrentHashMap<>();

		private Proxies() {
		}
	}

	static <T> T getOrCreateApi(ActorAddress address, Class<T> apiType, Function<ActorAddress, ? extends T> factory) {
		return apiType.cast(Proxies.BY_KEY.computeIfAbsent(apiType.getName() + "@" + address, k -> factory.apply(address)));
	}
}
