/*
 * Checks that FilterTreeViewModel hides children its predicate rejects and numbers the rest
 * without gaps. A root with children A, b and C is wrapped with a filter that rejects the name
 * "b", and child count, child by index, index of a child and an out-of-range index are checked.
 */
package com.calnolio.sarah.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import ln.base_data.text.Name;

import org.junit.jupiter.api.Test;

/**
 * A filtered tree (as the apps section shows it) numbers only the children its filter lets through.
 */
class FilterTreeViewModelTest {

    private static TreeDataNode child(TreeDataNode parent, String name) {
        // The ID is the child count before adding plus 2, so A, b and C get 2, 3 and 4, all
        // distinct from the root's 1.
        TreeDataNode node = new TreeDataNode(parent.getChildCount() + 2L, Name.valueOf(name), "Folder", null);
        parent.addChild(node);
        return node;
    }

    @Test
    void hiddenChildrenTakeNoIndex() {
        TreeDataNode root = new TreeDataNode(1L, Name.valueOf("root"), "Folder", null);
        TreeDataNode a = child(root, "A");
        TreeDataNode hidden = child(root, "b");
        TreeDataNode c = child(root, "C");
        FilterTreeViewModel view = new FilterTreeViewModel(new TreeDataModel(null, root),
            node -> !((TreeDataNode) node).getNameData().toString().equals("b"));

        // The model holds three children; two pass the filter.
        assertEquals(2, view.getChildCount(root));
        assertSame(a, view.getChild(root, 0));
        assertSame(c, view.getChild(root, 1));
        // C is third in the model but takes index 1 in the view, because the hidden b takes none.
        assertEquals(1, view.getIndexOfChild(root, c));
        // A child the filter rejects has no index in the view.
        assertEquals(-1, view.getIndexOfChild(root, hidden));
        // Index 2 lies past the two visible children.
        assertThrows(IndexOutOfBoundsException.class, () -> view.getChild(root, 2));
    }
}
