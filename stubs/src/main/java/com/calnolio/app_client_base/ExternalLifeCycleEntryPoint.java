// Stand-in for the maker's library com.calnolio.app_client_base: ExternalLifeCycleEntryPoint with the members the project calls, values held in memory.
package com.calnolio.app_client_base;

public class ExternalLifeCycleEntryPoint {

	public void activate() {
	}

	public void deactivate() {
	}

	public void enterEditMode() {
	}

	public Object hasChanged() {
		return null;
	}

	public void commit() {
	}

	public void cancelEditing() {
	}
}
