// Stand-in for the maker's library com.calnolio.lisa.log: base of the application component that samples and logs memory use.
package com.calnolio.lisa.log;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;

public abstract class MemoryLogger extends AbstractApplicationComponent<MemoryLogger> {

	public static final ApplicationComponentID<MemoryLogger> APPLICATION_COMPONENT_ID =
			ApplicationComponentID.createWithApplicationComponentClass(MemoryLogger.class);

	protected MemoryLogger() {
	}

	public static MemoryLogger getInstance() {
		return Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
	}
}
