// Stand-in for the maker's library com.calnolio.app_client_base: UIComponentEntryPoint, kept in memory.
package com.calnolio.app_client_base;

public class UIComponentEntryPoint extends ExternalLifeCycleEntryPoint {

	public java.awt.Component getUIRoot() {
		return null;
	}
}
