package com.calnolio.sarah.shared.datamodel.user;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DefaultFolderDataModel;

import java.util.List;

/**
 * Folder data model of the users favorites folder.
 */
public class UserFavoritesFolderElementDataModel extends DefaultFolderDataModel {

    private final TreeDataNode treeNode;

    public UserFavoritesFolderElementDataModel(DataModelGeneratorParameter parameter,
                                               TreeDataNode wrappedObject) {
        super(parameter, wrappedObject);
        this.treeNode = wrappedObject;
    }

    @Override
    protected void insertChild(List<Long> ids, int childNumber, TreeDataNode doNotify) {
        // If the parent at index 0 is this favorites folder
        if (ids.get(0) == treeNode.getObjectID()) {
            super.insertChild(ids, childNumber, doNotify);
        }
    }

    @Override
    protected void removeChild(long childID, long elementID) {
        // Only remove the child if it is represented below this folder
        if (treeNode.searchFirstRepresentant(childID) != null) {
            super.removeChild(childID, elementID);
        }
    }
}
