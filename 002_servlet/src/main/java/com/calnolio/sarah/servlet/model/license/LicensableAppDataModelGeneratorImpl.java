/*
 * Keeps a URI-keyed map data model of licensable apps in step with the app manager.
 * createMapDataModel fills it from the manager's regular and Youniversal app sets. After that,
 * modelChanged updates single entries from notifications on the manager's class.
 */
package com.calnolio.sarah.servlet.model.license;

import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.license.LicensableAppManager;
import com.calnolio.sarah.database.model.license.LicensableAppPutEvent;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractMapMADMG;
import com.calnolio.sarah.shared.communication.datamodel.LicensableAppDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.MapDataModel;
import com.calnolio.sarah.shared.datamodel.app.AvailableAppInfo;
import com.calnolio.sarah.shared.datamodel.app.AvailableYouniversalAppInfo;

import java.util.Set;

public class LicensableAppDataModelGeneratorImpl extends AbstractMapMADMG
		implements LicensableAppDataModelGenerator {
	
	/**
	 * A single shared key array subscribes every instance to events of the LicensableAppManager
	 * class.
	 */
	private static final NotificationKey[] notificationKeys = {
		new ClassNotificationKey(LicensableAppManager.class.getName())
	};

	@Override
	protected NotificationKey[] getNotificationKeys() {
		return notificationKeys;
	}

	@Override
	public void modelChanged(ModelEvent event) {
		// Only put events change the model, and any other event from the manager is ignored.
		if((Object) event instanceof LicensableAppPutEvent) {
			AvailableAppInfo info = ((LicensableAppPutEvent) (Object) event).getAvailableAppInfo();
			// Entries use the same URI key as the initial model, and the event's callback is
			// passed along with the item.
			putItem(info.getURI(), info, event.getEventCallback());
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected MapDataModel createMapDataModel() {
		MapDataModel dataModel = new MapDataModel(dataModelGeneratorParameter);
		// The raw Set cast reinterprets the element type unchecked, and regular apps go into the
		// map before Youniversal apps under the same URI keys.
		for(AvailableAppInfo info : (Set<AvailableAppInfo>) (Set) ModelRoot.current().getLicensableAppManager().getLicensableApps()) {
			dataModel.put(info.getURI(), info);
		}
		for(AvailableYouniversalAppInfo info : (Set<AvailableYouniversalAppInfo>) (Set) ModelRoot.current().getLicensableAppManager().getLicensableYouniversalApps()) {
			dataModel.put(info.getURI(), info);
		}
		return dataModel;
	}
	
}
