package com.calnolio.sarah.shared.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.permission.SecurityManager;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceAccessFilteredDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.misc.TreeSectionClass;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.util.Set;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.junit.jupiter.api.Test;

/**
 * The workspace tree of data model 958 keeps of the tree workspaces only those whose tree the current user may read.
 */
class WorkspaceAccessFilteredDataModelTest {

    @Test
    void keepsOnlyTheTreesTheUserMayRead() {
        TreeDataNode<?> root = new TreeDataNode<>(1, (NameData) Name.valueOf("Arbeitsbereiche"), null, URIPath.NIL);
        root.addChild(tree(10, "Kunden"));
        root.addChild(tree(11, "Lieferanten"));
        SecurityManager.attachSecurityManager(new UserSecurityManager(7, "u", false, Set.of(SarahPermissions.TreePermissions.create(10, false))));
        try {
            WorkspaceAccessFilteredDataModel model = new WorkspaceAccessFilteredDataModel(
                    new DataModelGeneratorParameter(WorkspaceAccessFilteredDataModelGenerator.class), root);
            assertEquals(1, model.getRoot().getChildCount());
            assertEquals(10, model.getRoot().getChild(0).getObjectID());
        } finally {
            SecurityManager.detachSecurityManager();
        }
    }

    private static TreeDataNode<?> tree(long objectID, String name) {
        WorkspaceElementTreeDataNode<?> node = new WorkspaceElementTreeDataNode<>(objectID, (NameData) Name.valueOf(name), false,
                "com.calnolio.sarah.database.model.tree.Tree", URIPath.NIL);
        node.setSectionClass(new TreeSectionClass(objectID, (NameData) Name.valueOf(name), null, null, Symbol.NIL, true));
        return node;
    }
}
