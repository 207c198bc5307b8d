// Stand-in for the maker's library com.calnolio.platform: DelegatingContextProvider with the members the project calls, values held in memory.
package com.calnolio.platform.runtime.underthehood;

public class DelegatingContextProvider extends com.calnolio.app_base.context_provider.ContextProvider {

	public DelegatingContextProvider(java.util.Map<java.lang.String, com.calnolio.platform.runtime.underthehood.YouniversalObjectbaseRegistry> a0, com.calnolio.platform.runtime.underthehood.AppDescriptorCache a1) {
	}
}
