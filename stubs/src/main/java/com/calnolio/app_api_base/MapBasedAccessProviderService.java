// Stand-in for the maker's library com.calnolio.app_api_base: MapBasedAccessProviderService, kept in memory.
package com.calnolio.app_api_base;

public class MapBasedAccessProviderService {

	protected void register(java.lang.Class<com.calnolio.platform_api.ProcessLoggerActorApi> a0, Object a1) {
	}
}
