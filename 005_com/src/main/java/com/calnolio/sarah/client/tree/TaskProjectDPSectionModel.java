/*
 * Reads a task project's fields from TaskProjectPanelServlet for the current explorer node and
 * stores them under fixed keys. On commit it sends name, description, symbol and attribute map
 * back through WorkspaceManagerServlet. The node stored by loadData supplies the object ID that is
 * locked and updated, so locking and commit need a successful load first. Server errors are shown
 * to the user in the context instead of being thrown.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.sections.AbstractLockDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskProjectPanelServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.workspace.WorkspaceManagerServlet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

/**
 * Section model for {@link TaskProjectDPSection}. Uses the {@link TaskProjectPanelServlet}.
 */
public class TaskProjectDPSectionModel extends AbstractLockDPSectionModel {

    /**
     * The section's description tab binds to this key.
     */
    static final String descriptionKey = "descriptionMediaDocument";
    static final String symbolKey = "symbol";
    static final String authorizedUsersKey = "authorizedUsers";

    /**
     * Holds a fixed display label for the node type rather than a value read from the server.
     */
    static final String keyTypeKey = "key_type";

    private IdentifiableView node;

    @Override
    public void loadData() throws LoadDataException {
        // The cast expects the current explorer node, when there is one, to be an
        // IdentifiableView.
        IdentifiableView newNode = (IdentifiableView) context.getCurrentExplorerNode();
        // With no current node, the stored node is cleared and the values loaded before stay in
        // the model.
        if (newNode == null) { // no current node
            node = null;
            return;
        }

        try {
            Map fields = ServletAccess.get(TaskProjectPanelServlet.class)
                    .readPanelData(newNode.getObjectID());
            // node changes only after the read succeeds. On a ServerAccessException the previous
            // node and values stay in place.
            node = newNode;
            set("oid", fields.get("oid"));
            set("name", fields.get("name"));
            set(symbolKey, fields.get(symbolKey));
            set(descriptionKey, fields.get(descriptionKey));
            set(authorizedUsersKey, fields.get(authorizedUsersKey));
            set(keyTypeKey, UIName.DE("Aufgabenprojekt"));
            set("attributeValueMap", new HashMap<>((Map) fields.get("attributeValueMap")));
            // The values just loaded are not user edits, so the changed flag is reset after all
            // the sets.
            propHasChanged().set(false);
        } catch (ServerAccessException ex) {
            ServerAccessUIUtil.showErrorMessage(context, ex);
        }
    }

    protected boolean doCommitChanges() {
        try {
            // The servlet is obtained with the lock from getLock. Authorized users and the type
            // label are not sent.
            WorkspaceManagerServlet wsManager = ServletAccess.get(WorkspaceManagerServlet.class, getLock(), true);
            wsManager.updateWorkspace(node.getObjectID(),
                    (NameData) get("name"), false,
                    (MediaDocument) get(descriptionKey),
                    (Symbol) get(symbolKey),
                    (Map) get("attributeValueMap"));
            // Returns true on success and false after showing a server error.
            return true;

        } catch (ServerAccessException ex) {
            ServerAccessUIUtil.showErrorMessage(context, ex);
            return false;
        }
    }

    @Override
    protected Set<Long> getOIDsToLock() {
        // Locks exactly the node stored by the last successful loadData.
        return Collections.singleton(node.getObjectID());
    }

    /**
     * Nothing to set up or tear down here. Loading happens in loadData.
     */
    @Override
    public void activate() {

    }

    @Override
    public void deactivate() {

    }
}
