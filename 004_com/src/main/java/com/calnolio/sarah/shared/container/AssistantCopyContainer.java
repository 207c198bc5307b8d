/*
 * Binds an object ID to assistant configuration data; the configuration array goes to the base
 * class unchanged, and the base class accepts null.
 */
package com.calnolio.sarah.shared.container;

import com.calnolio.app_base.context_provider.AppVersion;

public final class AssistantCopyContainer extends AbstractAssistantContainer {

	private final long objectID;

	public AssistantCopyContainer(long objectID, int configurationKey, AppVersion version, byte[] configuration) {
		super(configurationKey, version, configuration);
		this.objectID = objectID;
	}

	public long getObjectID() {
		return objectID;
	}
}
