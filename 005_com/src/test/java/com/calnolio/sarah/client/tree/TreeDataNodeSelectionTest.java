/*
 * Builds small trees of nodes and a selection whose per-node hooks answer false, except the paste
 * hook, which returns a fixed answer. It then checks the selection's paste rules for cut and copy,
 * and for the overload that takes an allowed class name.
 */
package com.calnolio.sarah.client.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.util.clipboard.ClipboardContent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

import ln.base_data.text.Name;

import org.junit.jupiter.api.Test;

/**
 * Pasting nodes in the tree: cut nodes must not land inside themselves, whatever the node types allow.
 */
class TreeDataNodeSelectionTest {

    /**
     * Creates a node named "n" plus its id and attaches it to the parent when one is given; a null
     * parent makes a root.
     */
    private static TreeDataNode node(long id, String delegateClass, TreeDataNode parent) {
        TreeDataNode node = new TreeDataNode(id, Name.valueOf("n" + id), delegateClass, null);
        if (parent != null) {
            parent.addChild(node);
        }
        return node;
    }

    /** A selection whose node types allow a paste as given and nothing else. */
    private static TreeDataNodeSelection selection(boolean typesAllowPaste) {
        // A selection built from nulls is enough here, because the tests call only the paste
        // checks.
        return new TreeDataNodeSelection(new LNTreeTableSelection(null, null, null, null)) {
            protected boolean isNewActionable(TreeDataNode viewNode) { return false; }
            protected boolean isCopyable(TreeDataNode viewNode) { return false; }
            protected boolean isCopyableAsHyperlink(TreeDataNode viewNode) { return false; }
            protected boolean isRenamable(TreeDataNode viewNode) { return false; }
            protected boolean isDeletable(TreeDataNode viewNode) { return false; }
            protected boolean isCuttable(TreeDataNode viewNode) { return false; }
            protected boolean isPastable(TreeDataNode source, TreeDataNode target, byte pasteMode) { return typesAllowPaste; }
        };
    }

    @Test
    void aCutNodeCannotBePastedIntoItselfOrBelowItself() {
        // The tree is root 1 with children folder 2 and other 4; child 3 sits under folder 2.
        TreeDataNode root = node(1, "Folder", null);
        TreeDataNode folder = node(2, "Folder", root);
        TreeDataNode child = node(3, "Folder", folder);
        TreeDataNode other = node(4, "Folder", root);
        TreeDataNodeSelection selection = selection(true);

        // arguments as the paste action passes them: the node pasted at, the pasted node, the mode;
        // (Object) calls the selection's own check, not the node types' hook
        assertFalse(selection.isPastable((Object) child, folder, ClipboardContent.CUT));
        // Pasting a cut folder onto itself is refused even though the paste hook allows it.
        assertFalse(selection.isPastable((Object) folder, folder, ClipboardContent.CUT));
        // The sibling other is not below folder, so the cut paste goes through.
        assertTrue(selection.isPastable((Object) other, folder, ClipboardContent.CUT));
        // With COPY, the target that CUT refused in the first check is accepted, so the
        // below-itself rule holds only for cut.
        assertTrue(selection.isPastable((Object) child, folder, ClipboardContent.COPY));
        // When the hook refuses, even a legal target is refused, so both the tree rule and the
        // hook must agree.
        assertFalse(selection(false).isPastable((Object) other, folder, ClipboardContent.CUT));
        // A pasted value that is not a node, here a string, is refused.
        assertFalse(selection.isPastable(other, "text", ClipboardContent.CUT));
    }

    @Test
    void aNodeOfTheAllowedClassIsPastableButStillNotBelowItselfWhenCut() {
        TreeDataNode root = node(1, "Folder", null);
        TreeDataNode report = node(2, "Report", root);
        TreeDataNode below = node(3, "Folder", report);
        TreeDataNodeSelection selection = selection(false);

        // The hook refuses, but report's class equals the given name "Report", so pasting it at
        // root is accepted.
        assertTrue(selection.isPastable(root, report, ClipboardContent.CUT, "Report"));
        // With "Chart" the class does not match and the hook refuses, so the answer is false.
        assertFalse(selection.isPastable(root, report, ClipboardContent.CUT, "Chart"));
        // below is a child of report, so even with a matching class a cut report cannot land
        // beneath itself.
        assertFalse(selection.isPastable(below, report, ClipboardContent.CUT, "Report"));
    }
}
