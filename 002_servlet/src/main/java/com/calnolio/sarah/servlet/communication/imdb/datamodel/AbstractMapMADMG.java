/*
 * Adds model listener registration to the map generator. The first read registers this instance
 * for every key from getNotificationKeys, and destroy unregisters them before the session is
 * cleared.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.notification.ModelListener;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.MapDataModel;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractMapMADMG extends AbstractMapDataModelGenerator implements ModelListener {

	private boolean listening = false;

	@Override
	public MapDataModel executeReadingDataModel(
			@NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
			throws ServerAccessException {
		// Registration happens only once, until removeListeners resets the flag.
		if ( false == listening ) {
			addListeners();
		}
		return super.executeReadingDataModel(dataModelGeneratorParameter);
	}

	@Override
	public void destroy() {
		// Order matters: the handler lookup needs the session that super.destroy clears.
		removeListeners();
		super.destroy();
	}

	private void addListeners() {
		NotificationKey[] keys = getNotificationKeys();
		if (keys != null) {
			for (NotificationKey key : keys) {
				getNotificationHandler().addModelListener(key, this);
			}
		}
		listening = true;
	}

	private void removeListeners() {
		// The flag is cleared first, so even when no keys are returned the next read registers
		// again; getNotificationKeys must return the keys used at registration.
		listening = false;
		NotificationKey[] keys = getNotificationKeys();
		if (keys == null) {
			return;
		}
		for (NotificationKey key : keys) {
			getNotificationHandler().removeModelListener(key, this);
		}
	}

	protected abstract NotificationKey[] getNotificationKeys();

}
