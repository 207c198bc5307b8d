/*
 * Remote entry points for multidimensional trees, which are trees whose sub-trees are addressed by
 * a key mapping each TreeDimension to an element. Every method looks its objects up by ID through
 * IdentifiableManager.current(), casts them to the type it expects and works on them. The read
 * methods start from a node inside such a tree and report its dimension elements. The two create
 * methods either make or reuse the sub-tree for a dimension combination, or build a new
 * multidimensional tree inside a folder. A lookup that fails with IdentifiableNotFoundException
 * comes back to the caller as ServerAccessException.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.tree.multidimension.DimensionKey;
import com.calnolio.sarah.database.model.tree.multidimension.InnerMultidimensionalTree;
import com.calnolio.sarah.database.model.tree.multidimension.MultidimensionalTree;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MultidimensionalTreeServlet;
import com.calnolio.sarah.shared.misc.DimensionsDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.TreeDimension;

import java.util.Collections;
import java.util.Map;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

public class MultidimensionalTreeServletImpl extends AbstractIMDBServlet implements MultidimensionalTreeServlet {
    /**
     * Returns the object ID of the element that the node's enclosing tree holds for the given
     * dimension. The node's tree is expected to be an InnerMultidimensionalTree.
     */
    public long readDimensionElement(long tdnID, @NotNull TreeDimension dimension) throws ServerAccessException {
        try {
            Node nde = (Node)IdentifiableManager.current().getIdentifiable(tdnID);
            InnerMultidimensionalTree t = (InnerMultidimensionalTree)nde.getTree();
            // A tree of another type already fails at the cast above with ClassCastException, so
            // this assert only catches a null tree, and only when assertions are enabled.
            assert t != null : "the node isn't a child of an InnerMultidimensionalTree.";
            return t.getDimensionElement(dimension).getObjectID();
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * Reports a node's dimensions as a map from TreeDimension to URIPath, built by the tree's
     * DimensionKey. An unknown ID throws ServerAccessException, while an object that exists but is
     * no multidimensional node gives an empty map.
     */
    @NotNull
    public Map<TreeDimension, URIPath> readDimensions(long tdnID) throws ServerAccessException {
        try {
            Identifiable obj = IdentifiableManager.current().getIdentifiable(tdnID);
            // Either an object that is not a Node or a node whose tree is not an
            // InnerMultidimensionalTree ends in the same empty result.
            if(!(obj instanceof Node))
                return Collections.emptyMap();

            Tree tree = ((Node)obj).getTree();
            if(tree instanceof InnerMultidimensionalTree) {
                InnerMultidimensionalTree mdTree = (InnerMultidimensionalTree)tree;
                return mdTree.getDimensionKey().createURIPathDimensionsMap();
            } else
                return Collections.emptyMap();
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * Finds or creates the sub-tree addressed by the dimension map and returns a view of its data
     * node. The tree ID is resolved through getIdentifiableThrowRuntimeException, which declares
     * no checked not-found exception.
     */
    @NotNull
    public IdentifiableView createMultidimensionalTree(long treeID, @NotNull Map<TreeDimension, Long> dimensionsMap) {
        DimensionKey key = new DimensionKey(dimensionsMap);
        MultidimensionalTree tree = (MultidimensionalTree)IdentifiableManager.current().getIdentifiableThrowRuntimeException(treeID);
        // The sub-tree is created only when none exists yet for this key, so repeated calls with
        // the same map reuse the existing one.
        if(tree.getTree(key) == null)
            tree.createTree(key);
        DimensionsDataModelGeneratorParameter param = new DimensionsDataModelGeneratorParameter(treeID);
        // Each map entry is copied into the generator parameter, so the parameter names the same
        // element per dimension as the key above.
        dimensionsMap.forEach(param::setDimensionElement);
        return tree.createTreeDataNodeByDimKey(param);
    }

    /**
     * This overload reads treeID as the ID of the folder that receives the new tree. The folder is
     * looked up before the tree is built, so an unknown ID throws before any tree exists.
     */
    public void createMultidimensionalTree(long treeID, @NotNull TreeDimension[] dimensions, Name name) throws ServerAccessException {
        try {
            AbstractFolder folder = (AbstractFolder)IdentifiableManager.current().getIdentifiable(treeID);
            MultidimensionalTree newTree = new MultidimensionalTree(dimensions);
            newTree.setName((NameData)name);
            newTree.setParent(folder);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }
}
