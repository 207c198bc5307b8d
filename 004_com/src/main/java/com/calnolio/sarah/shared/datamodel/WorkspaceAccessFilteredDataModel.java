package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

/**
 * The workspace tree with only the workspaces whose section the user may read: folders always, a
 * workspace whose section class needs the permission of its tree only with the read permission of that
 * tree, as the security manager of the current user (on the server that of the session, in the client
 * that of the logged-in user) grants it.
 */
public class WorkspaceAccessFilteredDataModel extends FilteredFolderElementDataModel {

    public WorkspaceAccessFilteredDataModel(DataModelGeneratorParameter parameter, TreeDataNode rootNode) {
        super(parameter, rootNode);
    }

    @Override
    protected boolean isNodeUserAccessGranted(TreeDataNode node) {
        if (node instanceof FolderTreeDataNode || !(node instanceof WorkspaceElementTreeDataNode)) {
            return true;
        }
        WorkspaceElementTreeDataNode<?> workspaceNode = (WorkspaceElementTreeDataNode<?>) node;
        return workspaceNode.getSectionClass() == null || !workspaceNode.getSectionClass().needsTreePermission()
                || SecurityManager.current().hasPermission(SarahPermissions.TreePermissions.create(node.getObjectID(), false));
    }
}
