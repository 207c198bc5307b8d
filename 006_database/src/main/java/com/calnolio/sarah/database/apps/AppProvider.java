package com.calnolio.sarah.database.apps;

import com.calnolio.identifiable.database.model.util.DescriptionSupportHolder;
import com.calnolio.identifiable.server.model.PanelDataCapable;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.lisa.doc.MediaDocumentProvider;
import com.calnolio.sarah.shared.container.AppContainer;

import java.util.Map;

/**
 * Provides an {@link App} and its corresponding {@link Blueprint}.
 * 
 */
public interface AppProvider extends ModuleOwner, MediaDocumentProvider, DescriptionSupportHolder, PanelDataCapable, PanelDataProvider
{
	/**
	 * @return the app instance of this module
	 */
	PersistentApp getApp();

	/**
	 * @return a container of the app's main class type
	 */
	default AppContainer getAppContainer()
	{
		// Delegates to getApp() on every call, so getApp() must not return null when a container
		// is asked for.
		return getApp().createContainer();
	}

	/**
	 * @return the blueprint this instance belongs to
	 */
	default Blueprint getBlueprint()
	{
		// The blueprint always comes from the app, so the provider and its app cannot report
		// different blueprints.
		return getApp().getBlueprint();
	}

	/**
	 * Sets the given panel data to the app instance
	 * @param panelData the panel data to set
	 */
	void setPanelData(Map<String, Object> panelData);
}
