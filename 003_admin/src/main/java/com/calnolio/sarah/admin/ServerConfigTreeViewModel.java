/*
 * Exposes a TreeDataNode tree to the explorer as a one-column tree table whose only cell is the
 * node itself. There are no column labels, and edits are refused. Selecting the section and any
 * data model change both fire a full tree-table reset, so the view re-reads the whole tree rather
 * than single nodes.
 */
package com.calnolio.sarah.admin;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;

/**
 * TreeViewModel for the server configuration tree.
 */
public class ServerConfigTreeViewModel extends AbstractExplorerViewModel
    implements DataModelListener {

  public ServerConfigTreeViewModel(TreeDataNode rootNode, ExplorerContext explorerContext) {
    super(rootNode, explorerContext);
  }

  // //Implementation of Viewsection//

  public void sectionSelected() {
    this.fireTreeTableTotalReset();
  }

  public void sectionDeselected() {
    // Do nothing by default.
  }

  // //////////////////////////////////////////////////////////////////////////
  // TreeModel
  // //////////////////////////////////////////////////////////////////////////

  public Object getChild(Object parent, int index) {
    // The cast is unchecked. A parent that is not a TreeDataNode throws ClassCastException here.
    TreeDataNode parentNode = (TreeDataNode) parent;
    return parentNode.getChild(index);
  }

  public int getChildCount(Object parent) {
    TreeDataNode parentNode = (TreeDataNode) parent;
    return parentNode.getChildCount();
  }

  public int getIndexOfChild(Object parent, Object child) {
    // A null parent or child gives -1 ("not a child") instead of an exception.
    if (parent == null || child == null) {
      return -1;
    }

    TreeDataNode childNode = (TreeDataNode) child;
    TreeDataNode parentNode = (TreeDataNode) parent;
    return parentNode.getIndexOfChild(childNode);
  }

  public Object getParent(Object node) {
    // A non-TreeDataNode throws ClassCastException naming its class. A null node fails with
    // NullPointerException inside the check.
    assertIsTreeDataNode(node);
    TreeDataNode treeDataNode = (TreeDataNode) node;
    return treeDataNode.getParent();
  }

  public boolean isLeaf(Object node) {
    assertIsTreeDataNode(node);
    // A leaf is any node with zero children, so an empty container node is also drawn as a leaf.
    return getChildCount(node) == 0;
  }

  // //////////////////////////////////////////////////////////////////////////
  // TreeTableModel
  // //////////////////////////////////////////////////////////////////////////

  public Object getDataItem(Object node, int column) {
    // Column 0 is the only column (see getColumnCount), and it holds the node itself.
    if (column == 0) {
      return node;
    }
    throw new UnsupportedOperationException("no table in this section!");
  }

  protected boolean setDataItem(Object node, int column, Object value) {
    // Returning false refuses every edit.
    return false;
  }

  public int getColumnCount() {
    return 1;
  }

  public int getColumnLabelRowCount() {
    // With zero label rows, the label methods below are not expected to be called, and they throw
    // if they are.
    return 0;
  }

  public Object getColumnLabel(int column, int row) {
    throw new UnsupportedOperationException("no labels in this section!");
  }

  public int getColumnLabelSpanning(int row, int column) {
    throw new UnsupportedOperationException("no labels in this section!");
  }

  // //////////////////////////////////////////////////////////////////////////
  // private Helper
  // //////////////////////////////////////////////////////////////////////////

  private void assertIsTreeDataNode(Object node) {
    if (!(node instanceof TreeDataNode)) {
      throw new ClassCastException(node.getClass().getName());
    }
  }

  public void dataModelChanged(DataModelEvent event) {
    // Any change event causes a full reset rather than an update of the affected nodes.
    fireTreeTableTotalReset();
  }

}
