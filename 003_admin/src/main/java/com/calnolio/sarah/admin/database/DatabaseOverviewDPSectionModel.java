/*
 * Model that fills itself from IMDBPanelPlainServlet's panel data and sends back only the
 * "password" value, as "backupEncryption" server info over the access bridge's virtual socket. A
 * failed load shows an error but still clears the change flag. A failed commit shows an error and
 * returns false.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.view.AbstractExplorerNodeDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;

/**
 * DP-Section model for Settings of IMDB
 */
public class DatabaseOverviewDPSectionModel extends AbstractExplorerNodeDPSectionModel {

    public void loadData() {
        // Remembers the explorer node currently selected before loading.
        node = getCurrentExplorerNode();

        // load data and store them into model
        try {

            IMDBPanelPlainServlet servlet = ServletAccess.get(IMDBPanelPlainServlet.class);
            // Copies every returned entry into the model; keys are cast to String, so a non-String
            // key would throw ClassCastException.
            for(Map.Entry<?, ?> _entry : servlet.executeGetPanelData().entrySet())
                set((String)_entry.getKey(), _entry.getValue());

        } catch (ServerAccessException e) {
            // Shows the server error; the change flag below is reset even in this case.
            ServerAccessUIUtil.showErrorMessage(context, e);
        }

        // reset change flag
        propHasChanged().set(false);
    }

    /**
     * Nothing to undo, since changes are kept only in the model until commit.
     */
    protected void doAbortChanges() {
    }

    protected boolean doCommitChanges() {

        try {
            final Map<String, Object> settings = new HashMap<String, Object>();
            // Only the password is sent, under the key "password", whatever other values loadData
            // put in the model.
            settings.put("password", get("password"));

            getAccessBridge().getVirtualSocket().setServerInfo("backupEncryption", settings);

            return true;

        } catch (ServerAccessException e) {
            // Shows the error under the caption "encrypt backups" and returns false, so the caller
            // sees that the save failed.
            LNOptionPane.showErrorMessage(context.getUiContainer(), (Data)UIText.DE("Datensicherungen verschlüsseln"), LNException.getMessageDataFrom(e));
            return false;
        }
    }

    @Override
    public DPSectionModel.DPSectionMode getDPSectionMode() {
        // Declares the section's mode as READ_ACCESS.
        return DPSectionModel.DPSectionMode.READ_ACCESS;
    }

    private static  SarahAccessBridge getAccessBridge() {
        // Gets the bridge singleton inside a privileged block.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
