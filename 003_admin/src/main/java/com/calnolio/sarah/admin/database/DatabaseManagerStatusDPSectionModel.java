/*
 * Holds the status text and two model manager flags for DatabaseManagerStatusDPSection. loadData
 * reads a status string and the "modelManager" server info map through the access bridge and
 * copies the two flags from that map. doCommitChanges sends both flags back together under the
 * same info name. activate, deactivate and abort do nothing, so aborting keeps the edited values
 * until the next load.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.exception.LNException;
import ln.base_data.text.Text;

/**
 * This is the model for {@link DatabaseManagerStatusDPSection}
 * 
 * 
 */
public class DatabaseManagerStatusDPSectionModel extends AbstractDPSectionModel {

	private static final String CHECK_MODEL_VERSION_KEY = "checkModelVersion";
	private static final String FORCE_FALLBACK_KEY = "forceFallbackAfterSwUpdate";

	/** @see com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel#deactivate() */
	public void deactivate() {
		// Nothing to do
	}

	/** @see AbstractDPSectionModel#loadData() */
	@Override
	public void loadData() throws LoadDataException {

		// Status and server info are both read through the bridge's virtual socket.
		String status = getBridge().getVirtualSocket().getStatus(23);
		// The server info is cast to a Map; only the two flag keys are copied into the model.
		Map mmProps = (Map) getBridge().getVirtualSocket().getServerInfo("modelManager");

		set("status", status);
		set(CHECK_MODEL_VERSION_KEY, mmProps.get(CHECK_MODEL_VERSION_KEY));
		set(FORCE_FALLBACK_KEY, mmProps.get(FORCE_FALLBACK_KEY));

		// Loaded values count as unchanged.
		propHasChanged().set(false);

	}

	/** @see com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel#activate() */
	public void activate() {
		// Nothing to do
	}

	/** @see com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel#doAbortChanges() */
	protected void doAbortChanges() {
		// Nothing to do
	}

	/**	@see com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel#doCommitChanges() */
	protected boolean doCommitChanges() {

		try {
			// Both flags are always sent together; the values are cast to Boolean, so the model
			// must hold Boolean values under these keys.
			Map<String, Boolean> mmProps = new HashMap<>(2);
			mmProps.put(CHECK_MODEL_VERSION_KEY, (Boolean) get(CHECK_MODEL_VERSION_KEY));
			mmProps.put(FORCE_FALLBACK_KEY, (Boolean) get(FORCE_FALLBACK_KEY));

			getBridge().getVirtualSocket().setServerInfo("modelManager", mmProps);
		} catch (ServerAccessException e) {
			// A server error is shown to the user and the commit reports failure by returning
			// false.
			LNOptionPane.showErrorMessage(context.getXWindow(), Text.valueOf("IMDBManager"), LNException.getMessageDataFrom(e));
			return false;
		}

		return true;
	}

	/**
	 * @return The {@link SarahAccessBridge} for the {@link DatabaseManagerStatusDPSectionModel} with all permissions
	 */
	private static SarahAccessBridge getBridge() {
		// The creation of the bridge needs all access permissions
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

	public void lockPanelData() {
	}

}
