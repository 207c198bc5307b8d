/*
 * Wraps a tree-table selection in terms of TreeDataNode. The constructor captures the current node
 * and the TreeDataNode subset of the selection once. The Object-typed permission checks type-test
 * their argument and then delegate to abstract TreeDataNode hooks that subclasses implement,
 * returning false for any other type. The paste checks add a parent-chain walk when the paste mode
 * is 2.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.sarah.client.misc.IdentifiableViewSelection;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeDataNodeSelection extends IdentifiableViewSelection {

  /**
   * Captured at construction: a current object that is not a TreeDataNode makes the cast throw a
   * ClassCastException, while null passes through.
   */
  private final TreeDataNode m_currentNode;

  private final TreeDataNode[] m_selectedNodes;

  public TreeDataNodeSelection(LNTreeTableSelection treeTableSelection) {
    super(treeTableSelection);
    m_currentNode = (TreeDataNode) getCurrentObject();

    Object[] selectedObjects = getSelectedObjects();

    // Selected objects of other types are dropped, so this array can be shorter than the base
    // selection; three selected objects of which one is not a TreeDataNode yield two nodes.
    List<TreeDataNode> nodes = new ArrayList<TreeDataNode>(selectedObjects.length);
    for (Object selectedObject : selectedObjects) {
      if (selectedObject instanceof TreeDataNode) {
        nodes.add((TreeDataNode) selectedObject);
      }
    }

    m_selectedNodes = nodes.toArray(new TreeDataNode[nodes.size()]);
  }

  public TreeDataNode getCurrentNode() {
    return m_currentNode;
  }

  /**
   * Returns the stored array itself, so a caller that writes into it changes what later callers
   * see.
   */
  public TreeDataNode[] getSelectedNodes() {
    return m_selectedNodes;
  }

  /**
   * Casts without a type test, unlike the other checks here, so a non-TreeDataNode argument
   * throws.
   */
  protected int getChildCount(Object treeNode) {
    return ((TreeDataNode) treeNode).getChildCount();
  }

  protected boolean isRoot(Object node) {
    return node instanceof TreeDataNode && ((TreeDataNode) node).isRoot();
  }

  protected final boolean isDeletable(Object viewNode) {
    return viewNode instanceof TreeDataNode && isDeletable((TreeDataNode) viewNode);
  }

  @Override
  protected final boolean isPastable(Object source, Object target, byte pasteMode) {
    if (!(target instanceof TreeDataNode)) {
      return false;
    }
    if (!(source instanceof TreeDataNode)) {
      return false;
    }
    if (pasteMode == 2) {
      // a node must not be pasted into itself or one of its descendants
      TreeDataNode node = (TreeDataNode) source;
      // Walks from source up through getParent to the root and rejects when the target is source
      // or any of its ancestors; for source C under B under root A, target A returns false, while
      // a sibling of C goes on to the hook.
      do {
        if (node.equals(target)) {
          return false;
        }
      } while ((node = node.getParent()) != null);
    }
    return isPastable((TreeDataNode) source, (TreeDataNode) target, pasteMode);
  }

  @Override
  protected final boolean isPastable(Object source, Object target, byte pasteMode, String objectClass) {
    if (!(target instanceof TreeDataNode)) {
      return false;
    }
    if (!(source instanceof TreeDataNode)) {
      return false;
    }
    if (pasteMode == 2) {
      // a node must not be pasted into itself or one of its descendants
      TreeDataNode node = (TreeDataNode) source;
      do {
        if (node.equals(target)) {
          return false;
        }
      } while ((node = node.getParent()) != null);
    }
    // A target whose delegate class equals objectClass is accepted without consulting the subclass
    // hook, but only after the mode 2 ancestry check has passed.
    if(((TreeDataNode)target).getDelegateClass().equals(objectClass)) {
      return true;
    }
    return isPastable((TreeDataNode) source, (TreeDataNode) target, pasteMode);
    
  }

  protected final boolean isNewActionable(Object viewNode) {
    return viewNode instanceof TreeDataNode && isNewActionable((TreeDataNode) viewNode);
  }

  protected final boolean isCuttable(Object viewNode) {
    return viewNode instanceof TreeDataNode && isCuttable((TreeDataNode) viewNode);
  }

  protected final boolean isCopyable(Object viewNode) {
    return viewNode instanceof TreeDataNode && isCopyable((TreeDataNode) viewNode);
  }

  protected final boolean isCopyableAsHyperlink(Object viewNode) {
    return viewNode instanceof TreeDataNode && isCopyableAsHyperlink((TreeDataNode) viewNode);
  }

  protected final boolean isRenamable(Object viewNode) {
    return viewNode instanceof TreeDataNode && isRenamable((TreeDataNode) viewNode);
  }

  protected boolean isPasteOfHyperlinksAllowed() {
    return true;
  }

  protected abstract boolean isNewActionable(TreeDataNode viewNode);

  protected abstract boolean isCopyable(TreeDataNode viewNode);

  protected abstract boolean isCopyableAsHyperlink(TreeDataNode viewNode);

  protected abstract boolean isRenamable(TreeDataNode viewNode);

  protected abstract boolean isDeletable(TreeDataNode viewNode);

  protected abstract boolean isCuttable(TreeDataNode viewNode);

  protected abstract boolean isPastable(TreeDataNode source, TreeDataNode target, byte pasteMode);

}
