// Stand-in for the maker's library com.calnolio.app_client_base: the interface ExternalLifeCycleEntryPoint: the members that the project's classes implement or call, no state of its own.
package com.calnolio.app_client_base;

/** An app's UI whose editing (enter edit mode, commit, cancel) is driven from outside. */
public interface ExternalLifeCycleEntryPoint {

	void activate();

	void deactivate();

	void enterEditMode();

	/** True while the app's UI holds changes not yet committed. */
	com.calnolio.base.collection.solo.WBoolean hasChanged();

	void commit();

	void cancelEditing();
}
