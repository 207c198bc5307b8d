/*
 * Holds a tree of TreeDataNode objects under a replaceable root, together with an object id, and
 * exposes it through the Tree interface. getChildren walks a parent's children by index, while the
 * lookups build a tree iterator over the same root and return the first node that satisfies a
 * condition, or null. The Data lookup dispatches to the URI-path or object-id search by runtime
 * type. setRoot is package-private so updates in this package can swap the whole tree;
 * WithoutListener is a variant whose listener registration does nothing.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.identifier.OID;
import ln.base_data.uri.URIPath;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.base_util.Util;

/**
 * @see TreeDataNode
 * @see AbstractDataModel
 * @see DataModelEvent
 */
public class TreeDataModel extends AbstractDataModel implements Tree<TreeDataNode> {
    
    /**
     * Unique identifier of this TreeDataModel
     */
    private long objectID;
    /**
     * Can be replaced by setRoot; getRoot and every lookup read the current value.
     */
    private TreeDataNode root;

    /**
     * Without an explicit id the model gets -1.
     */
    public TreeDataModel(DataModelGeneratorParameter dataModelGeneratorParameter, TreeDataNode root) {
        super(dataModelGeneratorParameter);
        this.root = root;
        this.objectID = -1;
    }

    public TreeDataModel(DataModelGeneratorParameter dataModelGeneratorParameter, TreeDataNode root, long objectID) {
        super(dataModelGeneratorParameter);
        this.root = root;
        this.objectID = objectID;
    }
    
    /**
     * @return the Identifier (unique_identifier) of this TreeDataModel
     */
    public long getObjectID() {
        return this.objectID;
    }

    /**
     * @see com.calnolio.identifiable.shared.datamodel.TreeDataNode
     * @see ln.base_util.Tree#getRoot()
     */
    @Override
	public TreeDataNode getRoot() {
        return root;
    }

    /**
     * @see com.calnolio.identifiable.shared.datamodel.TreeDataNode
     * @see ln.base_util.Tree#getChildren(java.lang.Object)
     */
    @Override
	public Iterator<TreeDataNode> getChildren(final TreeDataNode parent) {
        return new Iterator<TreeDataNode>() {

                int index = 0;

                @Override
                public boolean hasNext() {
                    // The child count is read on every call, so the iterator follows children
                    // added or removed during iteration, by position.
                    return index < parent.getChildCount();
                }

                @Override
                public TreeDataNode next() {
                    if (hasNext() == false)
                        throw new NoSuchElementException();
                    TreeDataNode next = parent.getChild(index);
                    index++;
                    return next;
                }

                @Override
                public void remove() {
                    // Children cannot be removed through this iterator.
                    throw new UnsupportedOperationException();
                }
                
            };
    }
    
    public TreeDataNode getTreeDataNode(Function<TreeDataNode, Boolean> condition) {
        // The anonymous Tree reads children from node.getChildren() instead of the index-based
        // getChildren above; the visiting order is whatever IteratorUtil.getTreeIterator uses.
        Iterator<TreeDataNode> it = IteratorUtil.getTreeIterator(new Tree<TreeDataNode>() {

			@Override
			public TreeDataNode getRoot() {
				return TreeDataModel.this.getRoot();
			}

			@Override
			public Iterator<? extends TreeDataNode> getChildren(TreeDataNode node) {
				return node.getChildren().iterator();
			}
        	
		});
        while (it.hasNext()) {
            TreeDataNode treeDataModel = it.next();
            if (condition.apply(treeDataModel)) {
                return treeDataModel;
            }
        }
        // Null when no node, root included, satisfies the condition.
        return null;
    }

    /**
     * Searches for the first node with the given object id.
     */
    public TreeDataNode getTreeDataNodeForOID(long oid) {
        // Returns only the first match, so a tree holding the same id twice yields whichever node
        // the iterator reaches first.
        return getTreeDataNode(
                (TreeDataNode dataModel) -> dataModel.getObjectID() == oid
        );
    }

    /**
     * Searches for the first node with the given URI path.
     */
    public TreeDataNode getTreeDataNodeForURIPath(URIPath uriPath) {
        // Util.equals compares each node's URI path with the requested one.
        return getTreeDataNode((TreeDataNode dataModel) -> Util.equals(dataModel.getUriPath(), uriPath));
    }

    /**
     * Note that the Data object is not exactly the TreeDataNode, but only the data in the node.
     * Searches for the first node that contains the data object.
     */
    public TreeDataNode getTreeDataNode(Data data) {
        // Only URIPath and OID are accepted; any other Data type throws IllegalArgumentException,
        // and null data fails at data.getClass().
        if (data instanceof URIPath) {
            return getTreeDataNodeForURIPath((URIPath) data);
        } else if (data instanceof OID) {
            return getTreeDataNodeForOID(((OID) data).longValue());
        }
        throw new IllegalArgumentException("Unknown type " + data.getClass());
    }

    /**
     * Maps each view to its object id in order, e.g. views with ids 4 and 9 give [4, 9]; a null
     * array yields null and an empty array an empty list.
     */
    public static List<Long> convert(IdentifiableView[] childViews) {
        if (childViews == null) {
            return null;
        }
        List<Long> list = new ArrayList<>(childViews.length);
        for (IdentifiableView v : childViews) {
            list.add(v.getObjectID());
        }
        return list;
    }

    /**
     * Package-private so TreeDataModelUpdate can swap the root when children are replaced at the
     * top level.
     */
    void setRoot(TreeDataNode root) {
        this.root = root;
    }

    /**
     * Built with a fresh DataModelGeneratorParameter and the default id -1; adding or removing
     * listeners has no effect.
     */
    public static class WithoutListener extends TreeDataModel implements ListenerDelegatingModel {
        public WithoutListener(TreeDataNode root) {
            super(new DataModelGeneratorParameter(), root);
        }

        @Override //no-op
        public void handleAddDataModelListener(DataModelListener dataModelListener) {
        }

        @Override //no-op
        public void handleRemoveDataModelListener(DataModelListener dataModelListener) {
        }

    }

}
