/*
 * Backs an admin detail section with application settings that the server returns as a map under
 * the "applicationsConfig" key. loadData copies selected entries into the model and derives the
 * server-IP flag from them. doCommitChanges first validates the server name, then builds a new map
 * from the model and sends it back under the same key. The keys ipAddress, gotoURIPrefix, indexURL
 * and the server-IP flag are loaded but never written back. A failed write shows an error dialog
 * and makes the commit report failure.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;
import ln.imdb.util.LockingException;

public class LNLPApplicationsConfigDPSectionModel extends AbstractDPSectionModel {
    
    /**
     * Model key for a flag that is true when the server sent no server name; while it is set,
     * validation accepts an empty name.
     */
    static final String USE_SERVER_IP = "useServerIP";
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void activate() {
        // not implemented!
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deactivate() {
        // not implemented!
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadData() throws LoadDataException {
        // The untyped server result is cast to a map, and each key below is read as is, so an
        // absent entry is stored in the model as null.
        Map<String, Object> serverInfo = (Map<String, Object>) getAccessBridge().getVirtualSocket().getServerInfo("applicationsConfig");
        set("serverName", serverInfo.get("serverName"));
        set("indexFileEnabled", serverInfo.get("indexFileEnabled"));
        set("serverGroupHostList", serverInfo.get("serverGroupHostList"));
        set("ipAddress", serverInfo.get("ipAddress"));
        set("gotoURIPrefix", serverInfo.get("gotoURIPrefix"));
        set("indexURL", serverInfo.get("indexURL"));
        set(USE_SERVER_IP, serverInfo.get("serverName") == null);
        set("isHostingServer", serverInfo.get("isHostingServer"));
        set("allowClientLinkCreation", serverInfo.get("allowClientLinkCreation"));
        set("allowAdminLinkCreation", serverInfo.get("allowAdminLinkCreation"));
        // Resets the changed flag after filling, so the values just loaded are not treated as
        // unsaved edits.
        propHasChanged().set(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void lockPanelData() throws LockingException {
        // not implemented!
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doAbortChanges() {
        // not implemented!
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean doCommitChanges() {
        // Validation runs before anything is built; on failure it has already shown its own
        // dialog, so the method only returns false.
        if (!validateServerName()) {
            return false;
        }        
        try {            
            Map<String, Object> map = new HashMap<>();

            String serverName = (String) get("serverName");
            // An empty name is sent as null, which loadData later reads back as "use server IP"
            // being true.
            serverName = StringUtil.isEmpty(serverName) ? null : serverName;

            map.put("serverName", serverName);
            map.put("indexFileEnabled", get("indexFileEnabled"));
            // Sends a copy of the host list with null entries dropped; for example [a, null, b]
            // becomes [a, b].
            map.put("serverGroupHostList", copyNonNull((List<?>) get("serverGroupHostList")));
            map.put("isHostingServer", get("isHostingServer"));
            map.put("allowClientLinkCreation", get("allowClientLinkCreation"));
            map.put("allowAdminLinkCreation", get("allowAdminLinkCreation"));
            
            // Only the six keys above are sent; the server-IP flag itself is not part of the map.
            getAccessBridge().getVirtualSocket().setServerInfo("applicationsConfig", map);
        } catch (ServerAccessException exce) {
            // The error is reported in the section's window, and false keeps the commit from
            // counting as done.
            LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Anwendungen"), LNException.getMessageDataFrom(exce));
            return false;
        }
        return true;
    }
    
    /**
     * Returns whether the entered server name is valid or not, and shows
     * appropriate error dialog.
     * @return Returns true if the provided server name is a valid string value.
     */
    private boolean validateServerName() {
        // Passes when the server-IP flag is set or the name has at least one character; for
        // example, flag false with name "" fails and shows the dialog below.
        if ((Boolean) get("useServerIP") || (get("serverName") != null && ((String) get("serverName")).length() > 0)) {
            return true;
        }
        LNOptionPane.showErrorMessage(
                context.getXWindow(), 
                UIText.DE("Daten speichern"),
                UIText.DE("Bitte geben Sie einen Servernamen an!"));
        return false;
    }

    // copies the list without its null elements
    private List<?> copyNonNull(List<?> list) {
        // Builds a new list, so the list held in the model keeps its null entries.
        List<Object> copy = new ArrayList<>();
        
        for (Object el : list) {
            if (el != null) {
                copy.add(el);
            }
        }
        
        return copy;
    }
    
    /**
     * Gets the access bridge object for the servlet access.
     * 
     * @return Returns the access bridge object.
     */
    private static SarahAccessBridge getAccessBridge() {
    	// Fetches the singleton bridge inside a privileged block, so the lookup runs with this
    	// class's permissions rather than those of its callers.
    	return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
    
}
