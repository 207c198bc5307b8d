/*
 * A fixed placeholder explorer model. It offers one root node, below a null parent, and that root
 * has no children. Every cell returns the same constant text, edits are refused, and column labels
 * are built from their row and column numbers.
 */
package com.calnolio.sarah.client.view;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

public class ModuleExplorerViewModel extends AbstractExplorerViewModel {
    /**
     * The root is static, so every instance shares this one node, which has id -1 and the NIL
     * path.
     */
    private static final TreeDataNode rootNode = new TreeDataNode(-1L, (NameData) Name.valueOf("root"), null, URIPath.NIL);

    @SuppressWarnings({"UnusedDeclaration"})
    public ModuleExplorerViewModel(ExplorerContext explorerContext) {
        super(rootNode, explorerContext);
    }

    public void sectionSelected() {
    }

    public void sectionDeselected() {
    }

    @SuppressWarnings({"unchecked"})
    public Object getChild(Object parent, int index) {
        // A null parent stands for the level above the root, so any index asked of it yields the
        // root.
        if (parent == null) {
            return rootNode;
        }
        return null;
    }

    public int getChildCount(Object parent) {
        // Only the null parent has a child, so the root itself counts as a leaf in isLeaf.
        return parent == null ? 1 : 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        return parent == null ? 0 : -1;
    }

    @SuppressWarnings("unchecked")
    public Object getParent(Object child) {
        // The root reports no parent; any other object, even one not in this tree, is reported as
        // a child of the root.
        return rootNode.equals(child) ? null : rootNode;
    }

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    public Object getDataItem(Object node, int column) {
        return "Hallo";
    }

    protected boolean setDataItem(Object node, int column, Object value) {
        return false;
    }

    public int getColumnCount() {
        return 1;
    }

    public int getColumnLabelRowCount() {
        return 1;
    }

    public Object getColumnLabel(int row, int column) {
        // For example, row 0 and column 0 give "Label 0 - 0".
        return "Label " + row + " - " + column;
    }
}
