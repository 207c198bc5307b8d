// Stand-in for the maker's library com.calnolio.app_client_base: the interface UIComponentEntryPoint: the members that the project's classes implement or call, no state of its own.
package com.calnolio.app_client_base;

/** The UI an app hands to the client: its root component. */
public interface UIComponentEntryPoint {

	com.calnolio.document.element.component.Component getUIRoot();
}
