/*
 * Serves a MapDataModel and records keyed changes to it. A read stores the request parameter and
 * asks the subclass to create the model. The put, edit and remove methods add their step, under
 * the helper lock, to the map update for that parameter and callback. getDataModelUpdates returns
 * the gathered updates.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.identifiable.shared.datamodel.Updatable;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;
import com.calnolio.sarah.shared.datamodel.MapDataModel;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation for Data Model Generators that provide
 * a {@link MapDataModel} and {@link MapDataModelUpdate}s.
 */
public abstract class AbstractMapDataModelGenerator extends AbstractIMDBGenerator<MapDataModel> {

	/**
	 * Set on each read and used by every later recording; null until the first read.
	 */
	protected DataModelGeneratorParameter dataModelGeneratorParameter;

	private final DataModelUpdateHelper updateHelper = new DataModelUpdateHelper();

	@Override
	public final DataModelUpdate[] getDataModelUpdates() {
		return updateHelper.getDataModelUpdates();
	}

	@Override
	public MapDataModel executeReadingDataModel(
			@NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
			throws ServerAccessException {
		// Stored before the model is created so later recordings are tied to the latest read.
		this.dataModelGeneratorParameter = dataModelGeneratorParameter;
		return createMapDataModel();
	}

	protected final void putItem(final Object key, final Object item,
			final EventCallback eventCallback) {
		// The helper lock serializes recordings from concurrent event threads; each one gets or
		// creates the update for the stored parameter and callback before applying its operation.
		synchronized (updateHelper) {
			updateHelper.getOrCreateMapDataModelUpdate(
				dataModelGeneratorParameter, 
				eventCallback
			).put(key, item);
		}
	}

	protected final void editItem(final Object key, final Updatable itemNew,
			final EventCallback eventCallback) {
		synchronized (updateHelper) {
			updateHelper.getOrCreateMapDataModelUpdate(
				dataModelGeneratorParameter, 
				eventCallback
			).edit(key, itemNew);
		}
	}

	protected final void removeItem(final Object key,
			final EventCallback eventCallback) {
		synchronized (updateHelper) {
			updateHelper.getOrCreateMapDataModelUpdate(
				dataModelGeneratorParameter, 
				eventCallback
			).remove(key);
		}
	}

	protected abstract MapDataModel createMapDataModel();

}
