/*
 * Produces the attribute hierarchy data model and turns attribute model notifications into
 * incremental update operations. The model is a tree of attribute folders and persistent
 * attributes, plus each attribute's assigned dimension types. generateDataModel builds the full
 * tree from the attribute model's root folder and then records the assignments. modelChanged
 * converts each subscribed event into an AttributeDataModelUpdate operation and queues it, with
 * the event's own callback, through the inherited addUpdateOperation. getNotificationKeys decides
 * which events reach modelChanged, and createDataModelUpdate supplies the update container those
 * operations belong to.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.database.notification.IdentifiableRemoveEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.database.notification.SortFolderChildrenEvent;
import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.AttributeAssignmentChangeModelEvent;
import com.calnolio.sarah.database.model.attribute.AttributeAssignmentNotificationKey;
import com.calnolio.sarah.database.model.attribute.AttributeHierarchyElement;
import com.calnolio.sarah.database.model.attribute.AttributeModel;
import com.calnolio.sarah.database.model.attribute.PersistentAttribute;
import com.calnolio.sarah.database.model.attribute.PersistentAttributeFolder;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeDataModel;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeDataModelUpdate;

import java.util.Iterator;
import java.util.List;

public class AttributeDataModelGeneratorImpl extends AbstractModelAccessDMG<AttributeDataModel>
        implements AttributeDataModelGenerator {

    public AttributeDataModelGeneratorImpl() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void modelChanged(ModelEvent event) {
        // An edit sends only the edited element's own view, without its children. Events that
        // match none of the branches are ignored.
        if (event instanceof IdentifiableEditEvent) {
            addUpdateOperation(AttributeDataModelUpdate.createEditChild(
                    ((AttributeHierarchyElement) ((IdentifiableEditEvent) event).getIdentifiable()).
                            createIdentifiableView()), event.getEventCallback());
        } else if (event instanceof IdentifiableInsertEvent) {
            IdentifiableInsertEvent insertEvent = (IdentifiableInsertEvent) event;
            AttributeHierarchyElement element = (AttributeHierarchyElement) insertEvent.getInsertedChild();
            // The whole subtree of the inserted element is built, so an inserted folder arrives
            // with its contents.
            TreeDataNode insertedNode = buildNodeWithChildren(element);
            // A persistent attribute is inserted together with its assigned dimension types. Any
            // other element is inserted as a plain node under the parent's object ID.
            if (element instanceof PersistentAttribute) {
                addUpdateOperation(AttributeDataModelUpdate.createInsertChild(insertEvent.getParent().getObjectID(),
                        (AttributeNode) insertedNode, ((PersistentAttribute) element).getAssignedAttributableDimensionTypes()),
                        event.getEventCallback());
            } else {
                addUpdateOperation(AttributeDataModelUpdate.createInsertChild(insertEvent.getParent().getObjectID(),
                        insertedNode), event.getEventCallback());
            }
        } else if (event instanceof IdentifiableRemoveEvent) {
            IdentifiableRemoveEvent ive = (IdentifiableRemoveEvent) event;
            // A removal is identified by the parent's object ID and the removed child's object ID,
            // not by an index.
            addUpdateOperation(AttributeDataModelUpdate.createRemoveChild(ive.getParent().getObjectID(),
                    ive.getRemovedChildOID()), event.getEventCallback());
        } else if (event instanceof SortFolderChildrenEvent) {
            SortFolderChildrenEvent sortFolderChildrenEvent = (SortFolderChildrenEvent) event;
            // A sort carries the new child order, the parent path obtained with the attribute
            // model root OID, and the parent's own object ID.
            addUpdateOperation(AttributeDataModelUpdate.createSortChild(
                    sortFolderChildrenEvent.getNewChildren(),
                    sortFolderChildrenEvent.getPathToParentAndAddRootOID(SarahKeys.ObjectIDs.ATTRIBUTE_MODEL_OID),
                    sortFolderChildrenEvent.getParent().getObjectID()), event.getEventCallback());
        } else if (event instanceof AttributeAssignmentChangeModelEvent) {
            AttributeAssignmentChangeModelEvent attributeAssignmentChangeEvent =
                    (AttributeAssignmentChangeModelEvent) event;
            // Assignment changes arrive through the separate assignment notification key. They
            // send the attribute's view together with its new dimension type list.
            addUpdateOperation(
                    AttributeDataModelUpdate.createChangeAssignment(
                            attributeAssignmentChangeEvent.getAttribute().createIdentifiableView(),
                            attributeAssignmentChangeEvent.getAttributableDimensionTypeList()),
                    event.getEventCallback());
        }
    }

    @Override
    protected AttributeDataModel generateDataModel() {
        AttributeModel model = ModelRoot.current().getAttributeModel();
        // The tree is built first, so the data model exists before fillAssignedDimensionTypes
        // records assignments on it.
        TreeDataNode nodeStructure = buildNodeWithChildren(model.getRootFolder());
        AttributeDataModel dataModel = new AttributeDataModel(dataModelGeneratorParameter, nodeStructure);
        fillAssignedDimensionTypes(model, dataModel);
        return dataModel;
    }

    @Override
    protected AbstractDataModelUpdate createDataModelUpdate(DataModelGeneratorParameter dataModelGeneratorParameter) {
        return new AttributeDataModelUpdate(dataModelGeneratorParameter);
    }

    @Override
    protected NotificationKey[] getNotificationKeys() {
        // Two keys: class-based notifications for AttributeHierarchyElement, and the singleton
        // assignment key. Both feed the corresponding branches of modelChanged.
        return new NotificationKey[]{
                new ClassNotificationKey(AttributeHierarchyElement.class.getName()),
                AttributeAssignmentNotificationKey.getInstance()
        };
    }

    private void fillAssignedDimensionTypes(AttributeModel model, AttributeDataModel dataModel) {
        // Elements from the iterator that are not PersistentAttribute are skipped. Each persistent
        // attribute's view is paired with the dimensions the model reports as assigned to it.
        Iterator<AttributeHierarchyElement> iterator = model.getPersistentAttributes();
        while (iterator.hasNext()) {
            AttributeHierarchyElement attributeHierarchyElement = iterator.next();
            if (attributeHierarchyElement instanceof PersistentAttribute) {
                dataModel.setAssignedAttributableDimensionTypes(
                        (AttributeNode) attributeHierarchyElement.createIdentifiableView(),
                        model.getAssignedAttributableDimensions((PersistentAttribute) attributeHierarchyElement));
            }
        }
    }

    /**
     * Recursively builds a {@link TreeDataNode} tree (with all children)
     * starting at the given {@link FolderElement} (which will be the root node
     * of the returned tree).
     *
     * @param folderElement the folder element represented by the returned tree
     *                      node
     * @return the tree node with all children
     */
    private TreeDataNode buildNodeWithChildren(FolderElement folderElement) {
        // Only PersistentAttributeFolder instances are descended into, so attributes and other
        // elements end up as leaves.
        TreeDataNode dataNode = folderElement.createIdentifiableView();

        if (folderElement instanceof PersistentAttributeFolder) {
            for (FolderElement child : ((PersistentAttributeFolder) folderElement).getChildren()) {
                dataNode.addChild(buildNodeWithChildren(child));
            }
        }

        return dataNode;
    }

}
