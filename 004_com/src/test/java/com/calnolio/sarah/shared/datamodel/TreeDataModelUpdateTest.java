/*
 * Tests TreeDataModelUpdate on a tree with root 1, which holds folder 2 and other 5, and with leaf
 * 3 under folder. Each operation names its parent by a list of object IDs from the root. The tests
 * show that changes merge into the nodes the client holds, that sorting reorders the existing
 * instances, that an empty path replaces the root, and that a path leading nowhere throws without
 * changing the tree. The last test covers FolderElementDataModelUpdate, whose removal returns its
 * event directly rather than through a result.
 */
package com.calnolio.sarah.shared.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.List;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.junit.jupiter.api.Test;

/**
 * The server sends a client tree its changes as a TreeDataModelUpdate; each operation finds its parent by an
 * object ID path from the root.
 */
class TreeDataModelUpdateTest
{
    @Generator(3)
    interface TreeGenerator extends DataModelGenerator<TreeDataModel> {}

    private final DataModelGeneratorParameter key = new DataModelGeneratorParameter(TreeGenerator.class);
    /**
     * JUnit 5 creates a new test instance for each test method, so every test starts from a fresh
     * copy of this tree.
     */
    private final TreeDataNode root = node(1, "root");
    private final TreeDataNode folder = node(2, "folder");
    private final TreeDataNode leaf = node(3, "leaf");
    private final TreeDataNode other = node(5, "other");
    private final TreeDataModel model = new TreeDataModel(key, root);

    /**
     * Adding the children in this order gives root the children [folder, other]; the removal and
     * sort tests depend on that order.
     */
    TreeDataModelUpdateTest()
    {
        root.addChild(folder);
        root.addChild(other);
        folder.addChild(leaf);
    }

    private static TreeDataNode node(long oid, String name)
    {
        return new TreeDataNode(oid, (NameData) Name.valueOf(name), null, URIPath.NIL);
    }

    /**
     * Returns the one event that the update leaves in a new result, merged when the update holds
     * several operations.
     */
    private DataModelEvent apply(TreeDataModelUpdate update)
    {
        DataModelUpdateResult result = new DataModelUpdateResult();
        update.update(model, result);
        return result.getDataModelEvent();
    }

    @Test
    void insertsChangesInPlaceAndRemovesUnderTheParentsFoundByPath()
    {
        TreeDataNode added = node(4, "added");
        TreeDataModelUpdate update = new TreeDataModelUpdate(key);
        // Path [1, 2] reaches folder, so the insert gives folder [leaf, added] and the change at
        // index 0 merges the new name into leaf. The path [1] then removes root's child at index
        // 1, which is other.
        update.insertChild(List.of(1L, 2L), 1, added);
        update.changeChild(List.of(1L, 2L), 0, node(3, "renamed"));
        update.removeChild(List.of(1L), 1);

        // Three operations merge into a total refresh instead of three separate events.
        assertEquals(DataModelEvent.TOTAL_REFRESH, apply(update).getActionType());
        assertEquals(List.of(folder), root.getChildren());
        assertEquals(2, folder.getChildCount());
        assertSame(leaf, folder.getChild(0), "a change merges into the node the client already holds");
        assertEquals("renamed", leaf.getName());
        assertSame(added, folder.getChild(1));
    }

    @Test
    void sortingReordersTheExistingInstances()
    {
        TreeDataModelUpdate update = new TreeDataModelUpdate(key);
        // The new nodes given for the sort carry only IDs 5 and 2, yet the assertions show that
        // the tree keeps its own instances, reordered, and that folder keeps its child leaf.
        update.sortChildren(List.of(1L), List.of(node(5, "other"), node(2, "folder")));

        TreeDataModelEvent event = (TreeDataModelEvent) apply(update);
        assertEquals(TreeDataModelEvent.SORT_CHILDREN, event.getActionType());
        assertSame(other, root.getChild(0));
        assertSame(folder, root.getChild(1));
        assertSame(leaf, folder.getChild(0));
    }

    @Test
    void replacingChildrenWithoutAParentSetsANewRoot()
    {
        TreeDataNode newRoot = node(9, "new root");
        TreeDataModelUpdate update = new TreeDataModelUpdate(key);
        // An empty path names no parent, so the single child becomes the model's new root.
        update.replaceChildren(List.of(), List.of(newRoot));

        assertEquals(DataModelEvent.TOTAL_REFRESH, apply(update).getActionType());
        assertSame(newRoot, model.getRoot());
    }

    @Test
    void refusesAPathThatLeadsNowhere()
    {
        TreeDataModelUpdate update = new TreeDataModelUpdate(key);
        // Root has no child with ID 9, so the path cannot be followed.
        update.insertChild(List.of(1L, 9L), 0, node(4, "lost"));

        RuntimeException e = assertThrows(RuntimeException.class, () -> update.update(model, null));
        // The message lists the path joined by " -> ".
        assertEquals("Parent not found, ObjectID path: 1 -> 9", e.getMessage());
        // Root still has both of its children, so nothing was applied before the failure.
        assertEquals(2, root.getChildCount());
    }

    /** A folder tree removes by object IDs; the event carries the removed child and its index. */
    @Test
    void aFolderTreeRemovalReportsTheRemovedChildAndItsIndex()
    {
        DefaultFolderDataModel folders = new DefaultFolderDataModel(key, root);
        // The call names object ID 5 under path [1]; the event reports the node other and its
        // former index 1 among root's children.
        TreeDataModelEvent event = (TreeDataModelEvent) FolderElementDataModelUpdate.createRemoveChild(1, 5, List.of(1L)).update(folders);
        assertSame(other, event.getTreeDataNode());
        assertEquals(1, event.getIndex());
        assertEquals(List.of(folder), root.getChildren());

        // Path [1, 2, 3] reaches leaf, which has no child with ID 9.
        event = (TreeDataModelEvent) FolderElementDataModelUpdate.createRemoveChild(3, 9, List.of(1L, 2L, 3L)).update(folders);
        assertEquals(-1, event.getIndex(), "a child that the tree does not hold is left as it is");
    }
}
