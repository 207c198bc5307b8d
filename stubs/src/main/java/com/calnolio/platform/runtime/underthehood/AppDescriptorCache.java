// Stand-in for the maker's library com.calnolio.platform: AppDescriptorCache with the members the project calls, values held in memory.
package com.calnolio.platform.runtime.underthehood;

public class AppDescriptorCache {

	public com.calnolio.app_descriptor.AppDescriptor getAppDescriptor(java.lang.String a0) {
		return null;
	}
}
