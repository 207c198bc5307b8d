// Stand-in for the maker's library com.calnolio.platform_client: the client side of the app platform (a plain stand-in of the host): the apps installed for this client, none here, so an unknown app is refused.
package com.calnolio.platform_client;

import com.calnolio.app_descriptor.AppDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YouniversalAppsClientComponent {

	private static final YouniversalAppsClientComponent INSTANCE = new YouniversalAppsClientComponent();

	private final Map<String, AppDescriptor> descriptors = new ConcurrentHashMap<>();

	public static YouniversalAppsClientComponent instance() {
		return INSTANCE;
	}

	public AppDescriptor getAppDescriptor(String appId) {
		AppDescriptor descriptor = descriptors.get(appId);
		if (descriptor == null) {
			throw new IllegalStateException("The app '" + appId + "' is not installed on the app platform.");
		}
		return descriptor;
	}

	/** The user interface of an installed app; an app that is not installed is refused. */
	public com.calnolio.app_client_base.UIComponentEntryPoint createGui(com.calnolio.base.io.Uri appId, Long objectId, Object context, com.calnolio.app_base.context_provider.AppVersion version, Map<String, com.calnolio.lisa.applicationframe.context.DetailPanelContext> contexts) {
		getAppDescriptor(String.valueOf(appId));
		throw new IllegalStateException("The app '" + appId + "' has no user interface on this client.");
	}

	public com.calnolio.app_client_base.UIComponentEntryPoint createGui(com.calnolio.base.io.Uri appId, long objectId, Object context, com.calnolio.app_base.context_provider.AppVersion version, Map<String, com.calnolio.lisa.ui.UIContext> contexts) {
		getAppDescriptor(String.valueOf(appId));
		throw new IllegalStateException("The app '" + appId + "' has no user interface on this client.");
	}

	/** The apps installed for this client (none here). */
	public List<AppDescriptor> getAllAppDescriptors() {
		return new ArrayList<>(descriptors.values());
	}
}
