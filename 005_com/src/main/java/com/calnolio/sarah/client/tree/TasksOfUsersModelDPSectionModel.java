/*
 * Reads a tasks-of-users model from TasksOfUsersModelPanelServlet for the current explorer node
 * and stores its fields, including the users-and-groups list, under fixed keys. On commit it turns
 * the list into object IDs and sends them with name, symbol, description and attribute map through
 * the same servlet, using the lock. The node stored by loadData supplies the object ID that is
 * locked and updated, so locking and commit need a successful load first. Server errors are shown
 * to the user instead of being thrown.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.sections.AbstractLockDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TasksOfUsersModelPanelServlet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

/**
 * Detail section model for {@link TasksOfUsersModelDPSection}. Uses the
 * {@link TasksOfUsersModelPanelServlet}.
 */
public class TasksOfUsersModelDPSectionModel extends AbstractLockDPSectionModel {

    static final String descriptionKey = "descriptionMediaDocument";
    static final String authorizedUsersKey = "authorizedUsers";
    static final String symbolKey = "symbol";
    /**
     * After loadData this holds what the servlet returned. After a successful commit it holds the
     * list of OIDs that was sent.
     */
    static final String usersAndGroupsKey = "usersAndGroups";

    /**
     * Holds a fixed display label for the node type rather than a value read from the server.
     */
    static final String keyTypeKey = "key_type";

    @Override
    public void activate() {
        // EMPTY
    }

    @Override
    public void deactivate() {
        // EMPTY
    }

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
            Map fields = ServletAccess.get(TasksOfUsersModelPanelServlet.class)
                    .readPanelData(newNode.getObjectID());
            // node changes only after the read succeeds. On a ServerAccessException the previous
            // node and values stay in place.
            node = newNode;
            set("oid", fields.get("oid"));
            set("name", fields.get("name"));
            set(symbolKey, fields.get(symbolKey));
            set(descriptionKey, fields.get(descriptionKey));
            set(usersAndGroupsKey, fields.get(usersAndGroupsKey));
            set(authorizedUsersKey, fields.get(authorizedUsersKey));
            set(keyTypeKey, UIText.DE("Aufgaben anderer Benutzer"));
            set("attributeValueMap", new HashMap<>(
                    (Map) fields.get("attributeValueMap")));
            // The values just loaded are not user edits, so the changed flag is reset after all
            // the sets.
            propHasChanged().set(false);
        } catch (ServerAccessException ex) {
            ServerAccessUIUtil.showErrorMessage(context, ex);
        }
    }

    @Override
    protected Set<Long> getOIDsToLock() {
        // Locks exactly the node stored by the last successful loadData.
        return Collections.singleton(node.getObjectID());
    }

    protected boolean doCommitChanges() {
        // Expects a List under usersAndGroupsKey and keeps only its IdentifiableView entries,
        // turning each into an OID. For example, views with IDs 7 and 9 plus one entry of another
        // type yield two OIDs, made from 7 and 9.
        List usersAndGroups = new ArrayList<>();
        ((List<Object>) get(usersAndGroupsKey)).forEach(ug -> {
            if (ug instanceof IdentifiableView) {
                usersAndGroups.add(OID.valueOf(((IdentifiableView) ug).getObjectID()));
            }
        });
        try {
            // Authorized users and the type label are not sent. Only after the update succeeds is
            // the model's list replaced by the OID list that was sent.
            ServletAccess.get(TasksOfUsersModelPanelServlet.class, getLock(), true)
                    .updateTasksOfUsersModel(node.getObjectID(),
                            (NameData) get("name"),
                            (Symbol) get(symbolKey),
                            (MediaDocument) get(descriptionKey),
                            usersAndGroups, (Map) get("attributeValueMap"));
            set(usersAndGroupsKey, usersAndGroups);
            return true;

        } catch (ServerAccessException ex) {
            ServerAccessUIUtil.showErrorMessage(context, ex);
            // Returns false after showing the server error, and the model's users-and-groups list
            // is left unchanged.
            return false;
        }
    }

    /**
     * Set only by loadData, and cleared there when there is no current node.
     */
    private IdentifiableView node;
}
