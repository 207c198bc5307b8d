package com.calnolio.sarah.admin;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.misc.ModelSessionKey;

import java.util.Map;

import ln.imdb.util.LockingException;

public class ModelSessionDPSectionModel extends AbstractDPSectionModel {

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
	 * Fills the name and status of the selected model session from the server.
     * 
	 * @throws LoadDataException Throws a LoadDataException when there is a
     *      problem with data transfer.
     */
	@Override
	public void loadData() throws LoadDataException {
		// The current explorer node must be a TreeDataNode, or the cast fails. Its default user
		// object is the session key.
		ModelSessionKey key = (ModelSessionKey) 
        	((TreeDataNode) context.getCurrentExplorerNode()).getUserObject("defaultUserObject");

        // Without a key, nothing is loaded: the previous name, status and change flag are left as
        // they were.
        if (key == null) {
            return;
        }

        try {
            Map<String,Object> panelMap = ServletAccess.get(IMDBPanelPlainServlet.class).executeGetPanelData(key);
            set("name", panelMap.get("name"));
            set("status", panelMap.get("status"));
        } catch (ServerAccessException exc) {
            // Server failures are rethrown as LoadDataException and leave the change flag as it
            // was.
            throw new LoadDataException(exc);
        }
        
        // Reset only after both values are set, so a successful load starts unchanged.
        propHasChanged().set(false);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void lockPanelData() throws LockingException {
		// not implemented
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doAbortChanges() {
		// not implementing significant functionality for write access
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean doCommitChanges() {
        // not implementing significant functionality for write access
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DPSectionModel.DPSectionMode getDPSectionMode() {
		// Read-only mode; doCommitChanges and doAbortChanges therefore do nothing.
		return DPSectionModel.DPSectionMode.READ_ACCESS;
	}

}
