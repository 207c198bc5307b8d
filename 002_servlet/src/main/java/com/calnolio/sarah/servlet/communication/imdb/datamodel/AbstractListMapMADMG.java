/*
 * Adds listener registration for keys chosen at run time to the list-map generator. Subclasses
 * call registerNotificationKey for each key they want, and the set of registered keys is kept so
 * destroy can remove every listener.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.notification.ModelListener;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModel;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractListMapMADMG extends AbstractListMapDataModelGenerator implements ModelListener {

	/**
	 * Holds each key this instance listens on; a key appears at most once.
	 */
	protected Set<NotificationKey> registeredKeys = new HashSet<>();

	protected AbstractListMapMADMG() {}

	public DataModel getDataModel(@NotNull DataModelGeneratorParameter dataModelGeneratorParameter) throws ServerAccessException {
		// Calls the parent's read directly, so an override of executeReadingDataModel in a
		// subclass is skipped.
		return super.executeReadingDataModel(dataModelGeneratorParameter);
	}

	@Override
	public void destroy() {
		removeListeners();
		super.destroy();
	}

	protected Object getIdentifiable(long oid) throws IdentifiableNotFoundException {
		return IdentifiableManager.current().getIdentifiable(oid);
	}

	protected void registerNotificationKey(NotificationKey key) {
		// Registering the same key twice is rejected before anything changes, so each key gets
		// exactly one listener.
		if (registeredKeys.contains(key)) {
			throw new IllegalArgumentException(key + " is allready registered!");
		}
		registeredKeys.add(key);
		getNotificationHandler().addModelListener(key, this);
	}

	private void removeListeners() {
		// Runs before super.destroy, while the session still provides the notification handler;
		// the set is then cleared so keys can be registered again.
		for (NotificationKey key : registeredKeys) {
			getNotificationHandler().removeModelListener(key, this);
		}
		registeredKeys.clear();
	}

}
