package com.calnolio.sarah.database.apps;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.sarah.shared.container.AppContainer;
import com.calnolio.sarah.shared.datamodel.app.IMDBModuleTreeDataNode;

import ln.xml.LNElement;

/**
 * Represents an instance of a {@link Blueprint}.
 * 
 */
public interface App extends Identifiable
{
	/**
	 * @return the blueprint this instance belongs to
	 */
	Blueprint getBlueprint();

	/**
	 * @return the {@link ln.xml.LNElement} describing this app
	 */
	LNElement getLNXMLElement(String applicationName, boolean publishDate);

	/**
	 * @return the data node describing this instance
	 */
	IMDBModuleTreeDataNode createTreeDataNode(boolean useAlternativeView);

	/**
	 * @return a container of the app's main class type
	 */
	AppContainer createContainer();
}
