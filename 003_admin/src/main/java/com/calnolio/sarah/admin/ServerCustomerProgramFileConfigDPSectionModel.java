/*
 * Edits the server's CustomerProgramFileConfig settings. loadData copies five entries from the
 * server info map into the model, and doCommitChanges sends four of them back, leaving out name.
 * Uploaded files carry upload keys on their ServerCustomerProgramFileContainer entries. After a
 * successful commit, or on abort, those keys are removed on the server and cleared locally.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.datamodel.ServerCustomerProgramFileContainer;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;

/**
 * Sectionmodel für die Verwaltung zusaetzlicher Bibliotheken (Server).
 */
public class ServerCustomerProgramFileConfigDPSectionModel extends AbstractDPSectionModel {

    @Override
    public void activate() {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void loadData() {
        // The server info is read under the same key that doCommitChanges writes to.
        final Map<String, Object> serverInfo = (Map<String, Object>) getBridge().getVirtualSocket().getServerInfo("CustomerProgramFileConfig");
        set("name", serverInfo.get("name"));
        set("enabled", serverInfo.get("enabled"));
        set("securityAccepted", serverInfo.get("securityAccepted"));
        set("notesMediaDocument", serverInfo.get("notesMediaDocument"));
        set("customerProgramFiles", serverInfo.get("customerProgramFiles"));
    }

    @Override
    public void lockPanelData() {

    }

    @Override
    protected void doAbortChanges() {
        // Keys must be released before reloading, because loadData replaces the
        // customerProgramFiles list and the containers that hold the keys would be lost.
        releaseUploadKeys();
        loadData();
    }

    @Override
    protected boolean doCommitChanges() {
        try {
            final Map<String, Object> map = new HashMap<>();
            map.put("enabled", get("enabled"));
            map.put("securityAccepted", get("securityAccepted"));
            map.put("notesMediaDocument", get("notesMediaDocument"));
            map.put("customerProgramFiles", get("customerProgramFiles"));
            // If setServerInfo throws, an error dialog is shown, false is returned and the upload
            // keys stay on the containers.
            getBridge().getVirtualSocket().setServerInfo("CustomerProgramFileConfig", map);

            releaseUploadKeys();
            return true;
        } catch (ServerAccessException e) {
            LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Zusätzliche Bibliotheken"), LNException.getMessageDataFrom(e));
            return false;
        }
    }

    /**
     * Looks up the bridge singleton inside doPrivileged, so the lookup runs with this class's own
     * permissions rather than those of every caller on the stack.
     */
    private static SarahAccessBridge getBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * Removes the upload keys of the customer program files on the server and clears them locally.
     */
    private void releaseUploadKeys() {
        final Object customerFiles = get("customerProgramFiles");
        // A null list means nothing was loaded, so there is nothing to release.
        if (customerFiles != null) {
            ((List<ServerCustomerProgramFileContainer>)customerFiles).forEach((Consumer<ServerCustomerProgramFileContainer>) customerProgramFileContainer -> {
                final String uploadKey = customerProgramFileContainer.getUploadKey();
                if (uploadKey != null) {
                    try {
                        ServletAccess.get(GeneralSessionPlainServlet.class).executeRemoveUploadKey(uploadKey);
                    } catch (ServerAccessException e) {
                        // A failed removal is only logged at debug level, and the key is cleared
                        // locally either way, so a later call does not try it again.
                        Logger.debug(getClass().getName(), Text.valueOf("error while removing upload key!"), e);
                    }
                    customerProgramFileContainer.setUploadKey(null);
                }
            });
        }
    }
}
