// Stand-in for the maker's library com.calnolio.platform: the descriptors of the apps installed on the app platform (a plain stand-in of the host): none is installed here, so an unknown app is refused.
package com.calnolio.platform.runtime.underthehood;

import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ln.base_data.i18n.UIText;

public class AppDescriptorCache {

	private final Map<String, AppDescriptor> descriptors = new ConcurrentHashMap<>();

	public AppDescriptor getAppDescriptor(String appId) {
		AppDescriptor descriptor = descriptors.get(appId);
		if (descriptor == null) {
			throw new IllegalUserActionException(UIText.textDE("Die App '%1' ist nicht installiert.").param("%1", appId).build());
		}
		return descriptor;
	}
}
