/*
 * Filters a folder-element data model so that a node passes only when it is a folder, sits
 * directly under a parent with object ID 600, or belongs to a licensed section. It also holds a
 * logged-in user count that threads read and replace through synchronized accessors.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

public class WorkspaceLicenseFilteredDataModel extends FilteredFolderElementDataModel {

    private int usersLoggedIn;

    public WorkspaceLicenseFilteredDataModel(DataModelGeneratorParameter parameter, TreeDataNode rootNode, int usersLoggedIn) {
        super(parameter, rootNode);
        this.usersLoggedIn = usersLoggedIn;
    }

    public synchronized int getUsersLoggedIn() {
        return usersLoggedIn;
    }

    public synchronized void setUsersLoggedIn(int usersLoggedIn) {
        this.usersLoggedIn = usersLoggedIn;
    }

    @Override
    protected boolean isNodeUserAccessGranted(TreeDataNode node) {
        // Order matters: the cast in isSectionLicensed is reached only after the first two checks
        // fail, so any other node type reaching it throws ClassCastException.
        return (node instanceof FolderTreeDataNode) ||
                (node.getParent() != null && node.getParent().getObjectID() == 600L) ||
                 isSectionLicensed(node);
    }

    private boolean isSectionLicensed(TreeDataNode node) {
        return ((WorkspaceElementTreeDataNode) node).getSectionClass().isLicensed();
    }
}
