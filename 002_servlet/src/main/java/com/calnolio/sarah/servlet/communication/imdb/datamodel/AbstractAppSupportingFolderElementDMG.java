/*
 * Keeps tree data models of folders that hold apps in step with the database. App changes, app
 * inserts and app re-sorts arriving as model events are turned into queued edit, insert and sort
 * operations, each addressed by an object ID path. Folder nodes for app-supporting elements are
 * built from their app children. Every other event and folder element goes to the superclass
 * handling.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.database.apps.AppSupportingFolderElement;
import com.calnolio.sarah.database.apps.PersistentApp;
import com.calnolio.sarah.shared.datamodel.DefaultFolderDataModel;
import com.calnolio.sarah.shared.datamodel.FolderElementDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.app.IMDBModuleTreeDataNode;

import java.util.List;

public abstract class AbstractAppSupportingFolderElementDMG extends AbstractFolderElementDMG<DefaultFolderDataModel> {

    @Override
    public void modelChanged(ModelEvent event) {
        // The branches are tried in order and only the first match runs, so an insert of a non-app
        // child, or any unrelated event, reaches the superclass.
        if (event instanceof PersistentApp.ProgramChangedEvent) {
            PersistentApp program = ((PersistentApp.ProgramChangedEvent) event).getApp();
            IMDBModuleTreeDataNode node = program.createTreeDataNode(false);
            // The path returned by getPathToParent is appended to, so it must be a mutable list; a
            // path [1, 5] becomes [1, 5, appID], addressing the app node under the changed object.
            List<Long> objectIdPathToParent = getPathToParent(((PersistentApp.ProgramChangedEvent) event).getObject());
            objectIdPathToParent.add(program.getObjectID());
            // Two edits are queued, the app node and then a fresh view of the changed object under
            // its parent, but only the first passes the event callback, so only it is added to and
            // reported to that callback.
            addUpdateOperation(FolderElementDataModelUpdate.createEditChild(node, objectIdPathToParent),
                    event.getEventCallback());
            // also edit the changed object itself under its parent, using a fresh view of it
            addUpdateOperation(FolderElementDataModelUpdate.createEditChild(
                    ((PersistentApp.ProgramChangedEvent) event).getObject().createIdentifiableView(),
                    getPathToParent(((PersistentApp.ProgramChangedEvent) event).getObject())), null);
        }
        else if (event instanceof IdentifiableInsertEvent
                && ((IdentifiableInsertEvent) event).getInsertedChild() instanceof PersistentApp) {
            handleProgramInsert((IdentifiableInsertEvent) event);
        }
        else if (event instanceof AppSupportingFolderElement.ProgramChildrenSortedEvent) {
            handleProgramChildrenSorted((AppSupportingFolderElement.ProgramChildrenSortedEvent) event);
        }
        else {
            super.modelChanged(event);
        }
    }

    @Override
    protected TreeDataNode convertAndAddChildren(FolderElement folderElement) {
        // For app-supporting folders the children come from getProgramChildren instead of the
        // superclass conversion.
        if (folderElement instanceof AppSupportingFolderElement) {
            TreeDataNode dataNode = folderElement.createIdentifiableView();
            ((AppSupportingFolderElement) folderElement).getProgramChildren().forEach(dataNode::addChild);
            return dataNode;
        }
        else {
            return super.convertAndAddChildren(folderElement);
        }
    }

    /**
     * Handle a {@link AppSupportingFolderElement.ProgramChildrenSortedEvent}, changing the order of the children under
     * the node corresponding to the containing folder accordingly
     *
     * @param event the event
     */
    private void handleProgramChildrenSorted(AppSupportingFolderElement.ProgramChildrenSortedEvent event) {
        // The sort carries the event's new child order and is addressed by the path to the sorted
        // element's parent.
        addUpdateOperation(FolderElementDataModelUpdate.createSortChildren(getPathToParent(event.getParent()),
                event.getNewChildren()), event.getEventCallback());
    }

    private void handleProgramInsert(IdentifiableInsertEvent event) {
        // The app node is built with false, as in the change branch, and its name is then replaced
        // by the blueprint's name data before it is inserted at the event's index.
        TreeDataNode childDataNode = ((PersistentApp) event.getInsertedChild()).createTreeDataNode(false);
        childDataNode
                .setNameData(((PersistentApp) event.getInsertedChild()).getBlueprint().getNameData());
        addUpdateOperation(FolderElementDataModelUpdate.createInsertChild(getPathToParent((FolderElement) event.getParent()),
                event.getInsertedChildIndex(), childDataNode), event.getEventCallback());
    }

}
