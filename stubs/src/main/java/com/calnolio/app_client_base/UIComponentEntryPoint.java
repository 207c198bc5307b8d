// Stand-in for the maker's library com.calnolio.app_client_base: UIComponentEntryPoint with the members the project calls, values held in memory.
package com.calnolio.app_client_base;

public class UIComponentEntryPoint extends ExternalLifeCycleEntryPoint {

	public java.awt.Component getUIRoot() {
		return null;
	}
}
