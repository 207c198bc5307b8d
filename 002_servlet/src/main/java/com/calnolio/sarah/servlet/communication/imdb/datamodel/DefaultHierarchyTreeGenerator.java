/*
 * Builds a tree data model from a Tree object looked up by the object ID in the generator
 * parameter, and keeps it in step with edit, insert and remove events on hierarchy elements. Each
 * event is mapped to a change, insert or remove on the tree data model. It is addressed by the
 * list of object IDs from the element's path to the root, in the order getPathToRoot returns, plus
 * a child index. The notification keys that select these events are given to the constructor.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.database.notification.IdentifiableRemoveEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.imdb.DatabaseAccess;

public class DefaultHierarchyTreeGenerator extends AbstractTreeMADMG<TreeDataModel>{

    private final NotificationKey[] notificationKeys;

    public DefaultHierarchyTreeGenerator(DataModelGeneratorParameter param, NotificationKey[] keys) {
        this.dataModelGeneratorParameter=param;
        // The keys are copied, so later changes to the caller's array do not affect which events
        // this generator receives.
        this.notificationKeys = Arrays.copyOf(keys, keys.length);
    }

    @Override
    public NotificationKey[] getNotificationKeys() {
        // Returns the internal copy itself, not a new array.
        return notificationKeys;
    }

    @Override
    public void modelChanged(ModelEvent event) {
        if(event instanceof IdentifiableEditEvent){
            handleIdentifiableEditEvent((IdentifiableEditEvent) event);
        }
        else if(event instanceof IdentifiableInsertEvent){
            handleIdentifiableInsertEvent((IdentifiableInsertEvent) event);
        }
        else if(event instanceof IdentifiableRemoveEvent){
            handleIdentifiableRemoveEvent((IdentifiableRemoveEvent) event);
        }
        else{
            // Any event other than edit, insert or remove fails here instead of being ignored.
            throw new ClassCastException(event.getClass().getName());
        }
    }



    @Override
    protected TreeDataModel createTreeDataModel() {
        // The parameter must be an ObjectDataModelGeneratorParameter whose object ID names a Tree,
        // or the casts throw.
        ObjectDataModelGeneratorParameter param =(ObjectDataModelGeneratorParameter) dataModelGeneratorParameter;
        Tree tree = (Tree) IdentifiableManager.current().getIdentifiableThrowRuntimeException(param.getObjectID());
        return new TreeDataModel(dataModelGeneratorParameter, tree.getRoot().createTreeDataNodeWithChildren());
    }

    protected void handleIdentifiableEditEvent(IdentifiableEditEvent event){
        HierarchyElement element = (HierarchyElement) event.getIdentifiable();
        // An edited element replaces its own node inside its parent; for the root element the
        // parent path is empty and the index is 0.
        changeChild(getParentPathIds(element),
                getParentIndex(element),
                element.createTreeDataNode(),
                event.getEventCallback());
    }

    protected void handleIdentifiableInsertEvent(IdentifiableInsertEvent event){
        HierarchyElement insertedChild=(HierarchyElement) event.getInsertedChild();
        HierarchyElement parent=(HierarchyElement) event.getParent();
        // Inserts under a parent created in the current database access are skipped, and the
        // inserted node is built with all its children.
        if(!DatabaseAccess.current().isNewCreated(parent)){
            insertChild(getPathIds(parent),
                    event.getInsertedChildIndex(),
                    insertedChild.createTreeDataNodeWithChildren(),
                    event.getEventCallback());
        }
    }

    /**
     * The removed child is addressed by its parent's path and the index it had there.
     */
    protected void handleIdentifiableRemoveEvent(IdentifiableRemoveEvent event){
        removeChild(getPathIds((HierarchyElement)event.getParent()),
                event.getRemovedChildIndex(),
                event.getEventCallback());
    }

    private List<Long> getPathIds(HierarchyElement element){
        HierarchyElement[] path=element.getPathToRoot();
        List<Long> ids=new ArrayList<>(path.length);
        for(HierarchyElement elem : path){
            ids.add(elem.getObjectID());
        }
        return ids;
    }

    private List<Long> getParentPathIds(HierarchyElement element){
        // Without a parent the path is an empty list, and getPathIds is never called with null.
        return (element.getHierarchyElementParent()==null)?Collections.emptyList():getPathIds(element.getHierarchyElementParent());
    }

    private int getParentIndex(HierarchyElement element){
        // Without a parent the index falls back to 0.
        return (element.getHierarchyElementParent()==null)?0:element.getHierarchyElementParent().getIndexOfHierarchyElementChild(element);
    }

}
