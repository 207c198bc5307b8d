// Stand-in for the maker's library com.calnolio.app_client_base: UIComponentEntryPoint with the members the project calls, values held in memory.
package com.calnolio.app_client_base;

/** The UI an app hands to the client: its root component. */
public interface UIComponentEntryPoint {

	com.calnolio.document.element.component.Component getUIRoot();
}
