// Stand-in for the maker's library com.calnolio.platform_api: what to install: the app's descriptor and the object id of the node the app lives under.
package com.calnolio.platform_api.parameters;

import java.io.Serializable;

import com.calnolio.app_descriptor.AppDescriptor;

public final class InstallationConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final transient AppDescriptor descriptor;
	private final long appRootObjectId;

	private InstallationConfiguration(AppDescriptor descriptor, long appRootObjectId) {
		this.descriptor = descriptor;
		this.appRootObjectId = appRootObjectId;
	}

	public static InstallationConfiguration of(AppDescriptor descriptor, long appRootObjectId) {
		return new InstallationConfiguration(descriptor, appRootObjectId);
	}

	public AppDescriptor descriptor() {
		return descriptor;
	}

	public long appRootObjectId() {
		return appRootObjectId;
	}
}
