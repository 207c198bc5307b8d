/*
 * Reads and writes the server's updateServerConfig map as a whole. loadData copies every entry
 * into the model under its own key, and doCommitChanges sends a copy of the whole model map back,
 * so keys loaded from the server are sent back as well, not only those bound to fields. Aborting
 * reloads from the server.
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
import ln.base_data.text.Text;

/**
 * Section model to manage the update server configuration
 */
public class UpdateServerConfigDPSectionModel extends AbstractDPSectionModel {
    @Override
    public void activate() {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void loadData() {
        // retrieve server config
        final Map<String, Object> serverInfo = (Map<String, Object>) getBridge().getVirtualSocket().getServerInfo("updateServerConfig");
        // set our fields, the keys should be the same
        for (final Map.Entry<String, Object> entry : serverInfo.entrySet()) {
            set(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void lockPanelData() {

    }

    @Override
    protected void doAbortChanges() {
        loadData();
    }

    @Override
    protected boolean doCommitChanges() {
        // A new HashMap is built from the model values, so the server call receives its own map.
        final HashMap<String, Object> map = new HashMap<>(getMap());
        try {
            getBridge().getVirtualSocket().setServerInfo("updateServerConfig", map);
            return true;
        } catch (ServerAccessException e) {
            // On a server error the dialog is shown and false reports the commit as failed.
            LNOptionPane.showErrorMessage(context.getXWindow(), Text.valueOf("UpdateServerConfiguration"),
                    LNException.getMessageDataFrom(e));
            return false;
        }
    }
    private static SarahAccessBridge getBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
