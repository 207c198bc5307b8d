/*
 * Adds model listener registration to the list generator. On the first read it registers this
 * instance for every key from getNotificationKeys, and destroy unregisters them again. Subclasses
 * react in modelChanged by recording changes through the inherited list methods.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.notification.ModelListener;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.ListDataModel;

import org.jetbrains.annotations.NotNull;

/**
 * Implementer/extender of this generator has to implement/overwrite the
 * {@link #getNotificationKeys()} and {@link #executeReadingDataModel} method and call this super one.
 * At implementing class level {@code modelChanged} has to notify the server about new/updated data model.
 */
public abstract class AbstractListMADMG extends AbstractListDataModelGenerator implements ModelListener {

	private boolean listening = false;

	protected AbstractListMADMG() {}

	@Override
	public ListDataModel executeReadingDataModel(
			@NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
			throws ServerAccessException {
		// Listeners are registered only once; later reads skip this step until removeListeners
		// clears the flag.
		if ( false == listening ) {
			addListeners();
		}
		return super.executeReadingDataModel(dataModelGeneratorParameter);
	}

	@Override
	public void destroy() {
		// Listeners are removed before super.destroy clears the session, because
		// getNotificationHandler reads the session.
		removeListeners();
		super.destroy();
	}

	protected final ModelRoot getModelRoot() {
		return ModelRoot.current();
	}

	protected Object getObject(long oid) throws IdentifiableNotFoundException {
		return IdentifiableManager.current().getIdentifiable(oid);
	}

	/**
	 * The flag is set even when no keys are returned, so a null key array is asked for only once.
	 */
	private void addListeners() {
		NotificationKey[] keys = getNotificationKeys();
		if (keys != null) {
			for (NotificationKey key : keys) {
				getNotificationHandler().addModelListener(key, this);
			}
		}
		listening = true;
	}

	/**
	 * getNotificationKeys is asked again, so it must return the same keys it returned at
	 * registration for every listener to be removed; on null the flag is left set.
	 */
	private void removeListeners() {
		NotificationKey[] keys = getNotificationKeys();
		if (keys == null) {
			return;
		}
		for (NotificationKey key : keys) {
			getNotificationHandler().removeModelListener(key, this);
		}
		listening = false;
	}

	protected abstract NotificationKey[] getNotificationKeys();

}
