/*
 * Builds a small tree of TreeDataNodes whose default user objects are ModelKeys, a ModelSessionKey
 * or plain strings, and wraps it in a TreeViewModel. It then asks
 * DatabasePopupController.MySelection whether each node may be renamed or deleted. The cases are a
 * database without children, one with a session child, one with a child that is no session, and
 * the session node itself.
 */
package com.calnolio.sarah.admin.database;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.sarah.client.view.TreeViewModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ModelSessionKey;

import ln.base_data.text.Name;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.Test;

/**
 * In the database tree a database is renamed only while nothing hangs below it, and deleted only while no session is open on it.
 */
class DatabasePopupControllerTest {

    /**
     * Each node made by node() gets the next id and the name n plus that id.
     */
    private static long nextId = 1;

    private static TreeDataNode node(TreeDataNode parent, Object userObject) {
        long id = nextId++;
        TreeDataNode node = new TreeDataNode(id, Name.valueOf("n" + id), "Node", null);
        // The ModelKey, ModelSessionKey or string goes under the defaultUserObject key, which
        // tells the checks what a node is.
        node.setUserObject("defaultUserObject", userObject);
        if (parent != null) {
            parent.addChild(node);
        }
        return node;
    }

    @Test
    void renameNeedsADatabaseWithoutChildrenAndDeleteOneWithoutSessions() throws Exception {
        TreeDataNode root = node(null, "root");
        ModelKey m1 = new ModelKey("M1");
        ModelKey m2 = new ModelKey("M2");
        TreeDataNode idle = node(root, m1);
        TreeDataNode inUse = node(root, m2);
        TreeDataNode session = node(inUse, new ModelSessionKey(m2, "s1", null));
        TreeDataNode withOtherChild = node(root, new ModelKey("M3"));
        node(withOtherChild, "info");
        // Every argument of the LNTreeTableSelection is null; the tree reaches the selection only
        // through the TreeViewModel.
        DatabasePopupController.MySelection selection = new DatabasePopupController.MySelection(
            new LNTreeTableSelection(null, null, null, null), new TreeViewModel(new TreeDataModel(null, root)));

        assertTrue(selection.isRenamable(idle));
        assertTrue(selection.isDeletable(idle));
        // A session below a database blocks both renaming and deleting.
        assertFalse(selection.isRenamable(inUse));
        assertFalse(selection.isDeletable(inUse));
        // Any child blocks renaming, but only a session child blocks deleting: M3 with a plain
        // info child may still be deleted.
        assertFalse(selection.isRenamable(withOtherChild));
        assertTrue(selection.isDeletable(withOtherChild));
        // The session node itself is neither renamable nor deletable.
        assertFalse(selection.isRenamable(session));
        assertFalse(selection.isDeletable(session));
    }
}
