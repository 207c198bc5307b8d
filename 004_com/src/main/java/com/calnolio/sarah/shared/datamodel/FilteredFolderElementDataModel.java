package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modifyable tree data model that only includes the elements that can be accessed by the user according to the
 * current user session of a given source tree it is based on.
 * 
 */
public abstract class FilteredFolderElementDataModel extends DefaultFolderDataModel
{

    /**
     * Creates a new tree data model based on the given source tree, but only containing those elements for which
     * {@link #isNodeUserAccessGranted(TreeDataNode)} returns true. Updates applied to this model are also applied to
     * the source tree.
     */
    public FilteredFolderElementDataModel(DataModelGeneratorParameter generatekey, TreeDataNode source)
    {
        // The root is copied from the source root without an access check; only its descendants
        // are filtered.
        super(generatekey, copyNodeShell(source));
        this.sourceTree = source;

        // A denied node hides its whole subtree, even granted nodes below it.
        for (int i = 0; i < sourceTree.getChildCount(); i++)
        {
            addFilteredSubtree(sourceTree.getChild(i), getRoot());
        }
    }

    /**
     * Returns an iterator over the children of the given node.
     */
    @Override
    public Iterator<TreeDataNode> getChildren(final TreeDataNode node)
    {
        // The child count is read on each hasNext, so children added while iterating are still
        // reached. Removal through the iterator is not supported.
        return new Iterator<TreeDataNode>()
        {
            private int index = 0;

            @Override
            public boolean hasNext()
            {
                return index < node.getChildCount();
            }

            @Override
            public TreeDataNode next()
            {
                if (!hasNext())
                {
                    throw new NoSuchElementException();
                }

                final TreeDataNode result = node.getChild(index);
                index++;

                return result;
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Returns true if the current user session grants access to this node, false if it does not.
     */
    protected abstract boolean isNodeUserAccessGranted(TreeDataNode node);

    @Override
    protected void changeNode(TreeDataNode node, List<Long> path)
    {
        // Either node may be missing, e.g. when the path leads to a filtered-out node. Each tree
        // is updated independently.
        TreeDataNode modifiedSourceNode = findSourceNode(path);
        if (modifiedSourceNode != null)
        {
            modifiedSourceNode.updateBy(node);
        }
        TreeDataNode modifiedNode = getRoot().searchForNode(path);
        if (modifiedNode != null)
        {
            modifiedNode.updateBy(node);
        }
    }

    @Override
    protected void insertChild(List<Long> path, int index, TreeDataNode child)
    {
        TreeDataNode sourceTreeNode = findSourceNode(path);
        if (sourceTreeNode != null)
        {
            // The source tree always receives the child, whether or not the user may see it.
            sourceTreeNode.insertChild(index, child);

            // if a node does not has the rights to be changed, there is no need to
            // check if the node was added or removed
            if(!isNodeUserAccessGranted(child))
            {
                return;
            }

            // This list already contains the new child at index, so only siblings before it are
            // counted.
            List<TreeDataNode> lstCurrentSourceChild = (List<TreeDataNode>) (List) sourceTreeNode.getChildren();
            TreeDataNode parentNode = getRoot().searchForNode(path);
            // The parent may be missing from the filtered tree when it or an ancestor is denied;
            // the child is then hidden as well.
            if (parentNode == null)
            {
                return;
            }
            // we need to translate the index from the sourcetree to the reflected tree
            int modifiedNodeIndex = 0;
            // Example: source children [A granted, B denied, new at 2] give filtered index 1.
            for (int iChild = 0; iChild < index && iChild < lstCurrentSourceChild.size(); iChild++)
            {
                if (isNodeUserAccessGranted(lstCurrentSourceChild.get(iChild)))
                {
                    modifiedNodeIndex++;
                }
            }
            // add the new filtered tree
            parentNode.insertChild(modifiedNodeIndex, filterSubtree(child));
        }
    }

    @Override
    protected void removeChild(long objectID, long childid)
    {
        // The lookup is by object ID, not by path. If the source parent is missing, the filtered
        // tree is left unchanged as well.
        TreeDataNode sourceNode = sourceTree.searchFirstRepresentant(objectID);

        if (sourceNode != null)
        {
            TreeDataNode childsource = sourceNode.getChildForObjectID(childid);
            // the child may no longer exist
            if (childsource != null)
            {
                sourceNode.removeChild(childsource);
            }

            TreeDataNode modifiedNode = getRoot().searchFirstRepresentant(objectID);
            // The filtered parent may be hidden even when the source parent exists.
            TreeDataNode child = modifiedNode == null ? null : modifiedNode.getChildForObjectID(childid);
            // the child may no longer exist
            if (child != null)
            {
                modifiedNode.removeChild(child);
            }
        }
    }

    @Override
    /* package */void syncChildren(TreeDataNode node, List<Long> path)
    {
        // Both trees are reordered to match the order of the given node's children.
        TreeDataNode modifiedSourceNode = findSourceNode(path);
        reorderChildrenLike(modifiedSourceNode, node);
        TreeDataNode modifiedNode = getRoot().searchForNode(path);
        reorderChildrenLike(modifiedNode, node);
    }

    @Nullable
    private TreeDataNode findSourceNode(List<Long> path)
    {
        return sourceTree.searchForNode(path);
    }

    /**
     * Children of the target that do not appear in existingNode are dropped. A child listed twice
     * in existingNode is re-added only once, because it is removed from the map. Matching uses
     * equals and hashCode.
     */
    private void reorderChildrenLike(@Nullable TreeDataNode targetNode, @NotNull TreeDataNode existingNode)
    {
        if (targetNode != null)
        {
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            targetNode.getChildren().forEach(n -> map.put(n, n));
            targetNode.removeAllChildren();

            existingNode.getChildren().forEach(n -> {
                if (map.containsKey(n))
                {
                    targetNode.addChild((TreeDataNode) map.remove(n));
                }
            });
        }
    }

    /**
     * The root of subTree is copied unchecked; the caller must have checked access for it.
     */
    private TreeDataNode filterSubtree(TreeDataNode subTree)
    {
        TreeDataNode nodeCpy = copyNodeShell(subTree);
        for (int iChild = 0; iChild < subTree.getChildCount(); iChild++)
        {
            TreeDataNode child = subTree.getChild(iChild);
            if (isNodeUserAccessGranted(child))
            {
                nodeCpy.addChild(filterSubtree(child));
            }
        }
        return nodeCpy;
    }

    /**
     * Unlike filterSubtree, this checks the source node itself before copying it.
     */
    private void addFilteredSubtree(TreeDataNode sourceNode, TreeDataNode filteredNode)
    {
        if (isNodeUserAccessGranted(sourceNode))
        {
            TreeDataNode newNode = copyNodeShell(sourceNode);
            filteredNode.addChild(newNode);
            for (TreeDataNode sourceChild : (List<TreeDataNode>) (List) sourceNode.getChildren())
            {
                addFilteredSubtree(sourceChild, newNode);
            }
        }
    }

    private static TreeDataNode copyNodeShell(TreeDataNode node)
    {
        TreeDataNode copy = node.stripToTreeDataNode();
        node.transferUserObjects(copy);
        return copy;
    }

    // //////////////////////////////////////
    // Attribute Declaration Section
    // //////////////////////////////////////

    private final TreeDataNode sourceTree;
}
