/*
 * Loads the status text for the server type stored on the selected explorer node and exposes it
 * under STATUS for StatusDPSection. The section is read-only, so committing does nothing and
 * returns false.
 */
package com.calnolio.sarah.admin;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.imdb.util.LockingException;

/**
 * SectionModel to show the server status.
 *
 */
public class StatusDPSectionModel extends AbstractDPSectionModel {

    /**
     * Model key shared with StatusDPSection, which binds its status area to it.
     */
    public final static String STATUS = "status";

    @Override
    public DPSectionModel.DPSectionMode getDPSectionMode() {
        return DPSectionModel.DPSectionMode.READ_ACCESS;
    }

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }
    
    @Override
    public void loadData() throws LoadDataException {
        final TreeDataNode treeDataNode = (TreeDataNode) context.getCurrentExplorerNode();
        // The node's defaultUserObject must hold an Integer server type, which is unboxed and
        // passed to getStatus.
        final int serverType = (int)treeDataNode.getUserObject("defaultUserObject");

        final String status = getBridge().getVirtualSocket().getStatus(serverType);
        set(STATUS, status);
    }

    @Override
    public void lockPanelData() throws LockingException {
    }

    @Override
    protected void doAbortChanges() {
    }

    @Override
    protected boolean doCommitChanges() {
        // Nothing can be edited in READ_ACCESS mode, so there is nothing to send to the server.
        return false;
    }
    
    private static SarahAccessBridge getBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

}
