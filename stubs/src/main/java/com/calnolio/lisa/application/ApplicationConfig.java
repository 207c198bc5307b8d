// Stand-in for the maker's library com.calnolio.lisa.application: the configuration of the running application (the one instance, its proxy settings).
package com.calnolio.lisa.application;

import com.calnolio.lisa.web.client.ProxyConfig;

public abstract class ApplicationConfig {

	/** The key under which the application keeps its configuration component. */
	public static final ln.application.ApplicationComponentID<ApplicationConfig> APPLICATION_COMPONENT_ID =
			ln.application.ApplicationComponentID.createWithApplicationComponentClass(ApplicationConfig.class);

	private static volatile ApplicationConfig instance;

	protected ApplicationConfig() {
		instance = this;
	}

	public static ApplicationConfig get() {
		ApplicationConfig c = instance;
		if (c == null) {
			throw new IllegalStateException("No application configuration");
		}
		return c;
	}

	public static boolean isAvailable() {
		return instance != null;
	}

	public abstract ProxyConfig getWebProxyConfig();

	public abstract ProxyConfig getLnProxyConfig();
}
