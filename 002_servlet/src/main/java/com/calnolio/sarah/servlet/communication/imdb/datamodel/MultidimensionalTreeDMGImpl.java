/*
 * Builds tree data models for one multidimensional tree object, as seen under a chosen set of
 * dimension elements, and keeps them current. The outer generator casts each parameter to a
 * dimensions parameter. It then creates an inner generator that listens on the object's own key
 * and on a key tied to those dimensions. The inner generator also listens on the concrete tree
 * that currently exists for the dimension key, holding at most one such registration in
 * treeNotificationKey. Events on the object itself are handled here to swap the root when that
 * tree is removed or created; all other events go to the inherited hierarchy-tree handling.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.tree.multidimension.DimensionKey;
import com.calnolio.sarah.database.model.tree.multidimension.InnerMultidimensionalTree;
import com.calnolio.sarah.database.model.tree.multidimension.MultiDimensionalTreeNotificationKey;
import com.calnolio.sarah.database.model.tree.multidimension.MultidimensionalTree;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.shared.communication.datamodel.MultidimensionalTreeDMG;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.DimensionsDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.TreeDimension;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MultidimensionalTreeDMGImpl
        extends AbstractDelegatingDataModelGenerator<DefaultHierarchyTreeGenerator>
        implements MultidimensionalTreeDMG
{
    
    @Override
    protected MultidimensionalTreeGenerator createDataModelGenerator(
            DataModelGeneratorParameter parameter)
    {
        // Any parameter that is not a DimensionsDataModelGeneratorParameter fails here with a
        // ClassCastException.
        DimensionsDataModelGeneratorParameter dparameter =
                (DimensionsDataModelGeneratorParameter) parameter;
        NotificationKey[] keys = new NotificationKey[] {
                new ObjectNotificationKey(dparameter.getObjectID()),
                new MultiDimensionalTreeNotificationKey((DimensionsDataModelGeneratorParameter) parameter)
        };
        return new MultidimensionalTreeGenerator(dparameter, keys);
    }
    
    private static class MultidimensionalTreeGenerator
            extends DefaultHierarchyTreeGenerator
    {
        private final long objectId;
        /**
         * Key of the concrete tree currently listened to, or null when there is none;
         * registerTreeListener and unregisterTreeListener keep at most one registration.
         */
        private NotificationKey treeNotificationKey;
        
        private MultidimensionalTreeGenerator(DimensionsDataModelGeneratorParameter parameter,
                NotificationKey[] keys)
        {
            super(parameter, keys);
            this.objectId = parameter.getObjectID();
        }
        
        @Override
        protected TreeDataModel createTreeDataModel()
        {
            DimensionsDataModelGeneratorParameter parameter = getParameter();
            MultidimensionalTree multidimensionalTree = (MultidimensionalTree)
                    IdentifiableManager.current().getIdentifiableThrowRuntimeException(parameter.getObjectID());
            // The current tree is looked up only while no selected dimension element is deleted;
            // the returned model is built from the multidimensional tree either way.
            Tree tree = allDimensionsPresent() ? getCurrentTree() : null;
            if (tree != null)
            {
                registerTreeListener(tree);
            }
            return new TreeDataModel(dataModelGeneratorParameter,
                    multidimensionalTree.createTreeDataNodeByDimKey(parameter));
        }
        
        @Override
        protected void handleIdentifiableEditEvent(IdentifiableEditEvent event)
        {
            if (matchesObjectKey(event.getNotificationKey()))
            {
                // Reached when the object itself was edited. If the tree for the current dimension
                // key is now gone, the root is replaced by the object's own view (empty path,
                // index 0) and the listener on the old tree is dropped.
                if (allDimensionsPresent() && getCurrentTree() == null)
                {
                    // current tree has been set to null
                    TreeDataNode rootAsDataNode = (TreeDataNode) event.getIdentifiable()
                            .createIdentifiableView();
                    changeChild(Collections.emptyList(), 0, rootAsDataNode, event.getEventCallback());
                    unregisterTreeListener();
                }
            }
            else
            {
                super.handleIdentifiableEditEvent(event);
            }
        }
        
        @Override
        protected void handleIdentifiableInsertEvent(IdentifiableInsertEvent event)
        {
            if (matchesObjectKey(event.getNotificationKey()))
            {
                // An inserted tree is only shown while every selected dimension element still
                // exists.
                if (allDimensionsPresent())
                {
                    Tree insertedTree = (Tree) event.getInsertedChild();
                    final TreeDataNode root;
                    if (insertedTree instanceof InnerMultidimensionalTree)
                    {
                        // inner multidimensional tree created
                        DimensionKey dimensionKey =
                                ((InnerMultidimensionalTree) insertedTree).getDimensionKey();
                        Map<TreeDimension, Long> dims = dimensionKey.createDimensionsMap();
                        // A fresh parameter for the same object is filled with the inserted tree's
                        // dimension elements, so the node is built for that tree's key rather than
                        // for this generator's parameter.
                        DimensionsDataModelGeneratorParameter parameter =
                                new DimensionsDataModelGeneratorParameter(objectId);
                        dims.forEach(parameter::setDimensionElement);
                        root = ((MultidimensionalTree) IdentifiableManager.current()
                                .getIdentifiableThrowRuntimeException(objectId))
                                .createTreeDataNodeByDimKey(parameter);
                    }
                    else
                    {
                        // classic tree created
                        root = insertedTree.getRoot().createTreeDataNodeWithChildren();
                    }
                    
                    // The empty path addresses the top level, whose children become the single new
                    // root.
                    replaceChildren(Collections.emptyList(), Collections.singletonList(root),
                            event.getEventCallback());
                    // Listening on the inserted tree requires that no tree listener is registered
                    // yet, as the assertion in registerTreeListener checks.
                    registerTreeListener(insertedTree);
                }
            }
            else
            {
                super.handleIdentifiableInsertEvent(event);
            }
        }
        
        @Override
        public void destroy()
        {
            // Drops the tree listener before the inherited teardown; it does nothing when none is
            // registered.
            unregisterTreeListener();
            super.destroy();
        }
        
        private boolean matchesObjectKey(NotificationKey key)
        {
            // Only object keys naming this multidimensional object match; keys of its trees and
            // the dimension key fall through to the inherited handlers.
            return key instanceof ObjectNotificationKey
                    && ((ObjectNotificationKey) key).getObjectID() == objectId;
        }
        
        @Nullable
        private Tree getCurrentTree()
        {
            DimensionsDataModelGeneratorParameter parameter = getParameter();
            // Resolves the tree stored under the dimension key built from this generator's
            // parameter; the result may be null, which callers treat as no tree for that
            // combination.
            return ((MultidimensionalTree) IdentifiableManager.current()
                    .getIdentifiableThrowRuntimeException(parameter.getObjectID()))
                    .getTree(new DimensionKey(parameter));
        }
        
        private DimensionsDataModelGeneratorParameter getParameter()
        {
            return (DimensionsDataModelGeneratorParameter) dataModelGeneratorParameter;
        }
        
        private void registerTreeListener(@NotNull Tree tree)
        {
            // Precondition: no tree listener may be registered; call unregisterTreeListener first
            // when switching trees.
            assert treeNotificationKey == null;
            treeNotificationKey = new ObjectNotificationKey(tree.getObjectID());
            getNotificationHandler().addModelListener(treeNotificationKey, this);
        }
        
        private void unregisterTreeListener()
        {
            if (treeNotificationKey != null)
            {
                getNotificationHandler().removeModelListener(treeNotificationKey, this);
                treeNotificationKey = null;
            }
        }
        
        private boolean allDimensionsPresent()
        {
            // Returns false at the first selected element the identifiable manager reports as
            // deleted; with no dimensions at all the result is true.
            for (TreeDimension d : getParameter().getDimensions())
            {
                long element = getParameter().getDimensionElement(d);
                if (IdentifiableManager.current().isDeleted(element))
                {
                    return false;
                }
            }
            return true;
        }
        
    }
}
