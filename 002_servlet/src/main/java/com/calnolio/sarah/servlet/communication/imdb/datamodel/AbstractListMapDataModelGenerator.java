/*
 * Serves a ListMapDataModel, a map of keyed lists, and records changes to those lists. A read
 * stores the request parameter and asks the subclass for the model. Each protected mutator then
 * adds a put, remove, insert, edit or sort step to the list-map update that the helper holds for
 * that parameter and callback. All recordings are serialized on the helper, and
 * getDataModelUpdates returns what has been gathered.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;
import com.calnolio.sarah.shared.datamodel.ListMapDataModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation for Data Model Generators that provide
 * a {@link ListMapDataModel} and {@link ListMapDataModelUpdate}s.
 */
public abstract class AbstractListMapDataModelGenerator extends
		AbstractIMDBGenerator<ListMapDataModel> {

	/**
	 * Set by each read and used by every later recording; null until the first read.
	 */
	protected DataModelGeneratorParameter dataModelGeneratorParameter;

	private final DataModelUpdateHelper updateHelper = new DataModelUpdateHelper();

	@Override
	public final DataModelUpdate[] getDataModelUpdates() {
		return updateHelper.getDataModelUpdates();
	}

	@Override
	public ListMapDataModel executeReadingDataModel(
			@NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
			throws ServerAccessException {
		// Stored first so later recordings carry the parameter of the latest read.
		this.dataModelGeneratorParameter = dataModelGeneratorParameter;
		return getListMapDataModel();
	}

	protected final void putList(final Object key, final List list, final EventCallback eventCallback) {
		// Every mutator follows this pattern: under the helper lock it gets or creates the update
		// for the stored parameter and callback, then applies one operation.
		synchronized (updateHelper) {
			updateHelper.getOrCreateListMapDataModelUpdate(
				dataModelGeneratorParameter, 
				eventCallback
			).putList(key, list);
		}
	}

	protected final void removeList(final Object key, final EventCallback eventCallback) {
		synchronized (updateHelper) {
			updateHelper.getOrCreateListMapDataModelUpdate(
				dataModelGeneratorParameter, 
				eventCallback
			).removeList(key);
		}
	}

	protected final void insert(final Object key, final int index,final IdentifiableView item,
			final EventCallback eventCallback) {
		synchronized (updateHelper) {
			updateHelper.getOrCreateListMapDataModelUpdate(
				dataModelGeneratorParameter, 
				eventCallback
			).insert(key, index, item);
		}
	}

	protected final void remove(final Object key, final int index,final EventCallback eventCallback) {
		synchronized (updateHelper) {
			updateHelper.getOrCreateListMapDataModelUpdate(
				dataModelGeneratorParameter, 
				eventCallback
			).remove(key, index);
		}
	}

	protected final void edit(final Object key, final int index,final IdentifiableView itemNew,
			final EventCallback eventCallback) {
		synchronized (updateHelper) {
			updateHelper.getOrCreateListMapDataModelUpdate(
				dataModelGeneratorParameter, 
				eventCallback
			).edit(key, index, itemNew);
		}
	}

	/**
	 * Unlike the other mutators, the list is named by a NotificationKey, and the new order is
	 * given as the complete sorted list of nodes.
	 */
	protected final void sort(NotificationKey key, List<TreeDataNode> sortedItems, EventCallback eventCallback) {
		synchronized (updateHelper) {
			updateHelper.getOrCreateListMapDataModelUpdate(
					dataModelGeneratorParameter,
					eventCallback
			).sort(key, sortedItems);
		}
	}

	/**
	 * Supplies the current list map; called on every read after the parameter has been stored.
	 */
	protected abstract ListMapDataModel getListMapDataModel();
}
