// Stand-in for the maker's library com.calnolio.platform: the context provider of the installed apps (a plain stand-in of the host platform): it takes the apps' objectbase registries and descriptor cache and keeps nothing, as no app is installed.
package com.calnolio.platform.runtime.underthehood;

public class DelegatingContextProvider extends com.calnolio.app_base.context_provider.ContextProvider {

	public DelegatingContextProvider(java.util.Map<java.lang.String, com.calnolio.platform.runtime.underthehood.YouniversalObjectbaseRegistry> objectbaseRegistries, com.calnolio.platform.runtime.underthehood.AppDescriptorCache descriptorCache) {
	}
}
