/*
 * Model for the license server section that mirrors a server config map under
 * "updateServerConfig". loadData copies every entry into the model, and doCommitChanges sends a
 * copy of the whole model map back. Aborting re-reads from the server, which discards local edits.
 * A failed write shows an error dialog and returns false.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;

public class LicenseServerConfigDPSectionModel extends AbstractDPSectionModel {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doAbortChanges() {
        // Reverting re-fetches the server state instead of restoring a local snapshot.
        loadData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean doCommitChanges() {
        // copy of the model's values
        Map<String, Object> infoMap = new HashMap<>(getMap());
        
        try {
            // The HashMap copy is shallow: later changes to the model's map do not affect it, but
            // the value objects are shared.
            getAccessBridge().getVirtualSocket().setServerInfo("updateServerConfig", infoMap);
        } catch (ServerAccessException exc) {
            LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Lizenzserver Konfiguration"), LNException.getMessageDataFrom(exc));
            return false;
        }
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void loadData() {
        // Only keys present in the server map are set, so model keys the server no longer sends
        // keep their earlier values.
        Map<String, Object> infoMap = (Map<String, Object>) getAccessBridge().getVirtualSocket().getServerInfo("updateServerConfig");
        
        for (Map.Entry<String, Object> e : infoMap.entrySet()) {
            set(e.getKey(), e.getValue());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void activate() {
        // not implemented
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deactivate() {
        // not implemented
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void lockPanelData() {
        // not implemented
    }
    
    /**
     * Gets the access bridge object for the servlet access.
     * 
     * @return Returns the access bridge object.
     */
    private static SarahAccessBridge getAccessBridge() {
    	// Fetches the singleton bridge with this class's own permissions via a privileged block.
    	return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

}
