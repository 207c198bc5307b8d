/*
 * Turns folder model events into tree data model updates and builds TreeDataNode trees from
 * folders. modelChanged sorts each event into an edit, insert, remove or sort handler. Each
 * handler wraps a FolderElementDataModelUpdate operation with a path of object IDs and passes it
 * to addUpdateOperation together with the event's callback. Paths run from any additional OIDs
 * supplied by getAdditionalPathOIDs, through the folder chain from the root, down to the element.
 * convertAndAddChildren and getAdditionalPathOIDs are the two hooks subclasses may override to
 * change node conversion and path prefixes.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.database.notification.IdentifiableRemoveEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.database.notification.SortFolderChildrenEvent;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.FolderElementDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Generic implementation for {@link FolderElementDataModelUpdate}.
 */
public abstract class AbstractFolderElementDMG<T extends TreeDataModel> extends AbstractModelAccessDMG<T> {

    /**
     * hook method for optional overriding in subclasses
     */
    protected TreeDataNode convertAndAddChildren(FolderElement folderElement) {
        // Builds the view depth-first: each child's complete subtree is built before it is added,
        // so siblings keep the order returned by getChildren; a non-folder element yields a view
        // with no children.
        TreeDataNode idv = folderElement.createIdentifiableView();
        if (folderElement instanceof Folder) {
            List<FolderElement> chis = ((Folder) folderElement).getChildren();
            for(FolderElement chi : chis) {
                idv.addChild(convertAndAddChildren(chi));
            }
        }
        return idv;
    }

    @Override
    protected final AbstractDataModelUpdate createDataModelUpdate(DataModelGeneratorParameter dataModelGeneratorParameter) {
        // Final, so every subclass produces the update type that the create* factories in the
        // handlers below build operations for.
        return new FolderElementDataModelUpdate(dataModelGeneratorParameter);
    }

    @Override
    public void modelChanged(ModelEvent modelEvent) {
        if (modelEvent instanceof IdentifiableEditEvent) {
            handleEdit((IdentifiableEditEvent) modelEvent);
        } else if (modelEvent instanceof IdentifiableInsertEvent) {
            handleInsert((IdentifiableInsertEvent) modelEvent);
        } else if (modelEvent instanceof IdentifiableRemoveEvent) {
            handleRemove((IdentifiableRemoveEvent) modelEvent);
        } else if (modelEvent instanceof SortFolderChildrenEvent) {
            handleSort((SortFolderChildrenEvent) modelEvent);
        } else {
            // Only the four event kinds above are translated; any other event type is rejected
            // with a ClassCastException carrying its class name.
            throw new ClassCastException(modelEvent.getClass().getName());
        }
    }

    private void handleEdit(IdentifiableEditEvent event) {
        // Sends a fresh view of the edited identifiable, cast to TreeDataNode, together with a
        // path that ends with the edited element's own OID.
        addUpdateOperation(
            FolderElementDataModelUpdate.createEditChild(
                (TreeDataNode) event.getIdentifiable().createIdentifiableView(),
                getPathToParent((FolderElement) event.getObject())
            ),
            event.getEventCallback()
        );
    }

    private void handleInsert(IdentifiableInsertEvent event) {
        // The inserted element is converted with its whole subtree, so a folder inserted together
        // with children reaches the client complete.
        TreeDataNode idv = convertAndAddChildren((FolderElement) event.getInsertedChild());
        addUpdateOperation(
                FolderElementDataModelUpdate.createInsertChild(getPathToParent((FolderElement) event.getParent()),
                event.getInsertedChildIndex(), idv),
                event.getEventCallback());
    }

    private void handleRemove(IdentifiableRemoveEvent event) {
        // The removal path is built by buildPathOIDs and ends with the parent's OID;
        // getAdditionalPathOIDs must return a non-null array here because its length is read.
        addUpdateOperation(
            FolderElementDataModelUpdate.createRemoveChild(
                event.getParent().getObjectID(),
                event.getRemovedChildOID(),
                buildPathOIDs((FolderElement) event.getParent())
            ),
            event.getEventCallback()
        );
    }

    private void handleSort(SortFolderChildrenEvent event) {
        addUpdateOperation(
            FolderElementDataModelUpdate.createSortChildren(
                getPathToParent(event.getParent()),
                event.getNewChildren()
            ),
            event.getEventCallback()
        );
    }

    /**
     * Gives the same order as buildPath. Example: additional OIDs {7, 8} and chain 1 > 2 > 3 give
     * the walk [3, 2, 1], reversed to [1, 2, 3]; the additional OIDs reversed are [8, 7], so the
     * result is [8, 7, 1, 2, 3].
     */
    private List<Long> buildPathOIDs(FolderElement folderElement) {
        List<Long> result = new ArrayList<>();
        FolderElement el = folderElement;
        while(el != null) {
            result.add(el.getObjectID());
            el = el.getParent();
        }
        Collections.reverse(result);
        List<Long> reversedAdditionalPathOIDs = getReversedAdditionalPathOIDs(folderElement);
        List<Long> resultWithAdditional = new ArrayList<>(result.size() + reversedAdditionalPathOIDs.size());
        resultWithAdditional.addAll(reversedAdditionalPathOIDs);
        resultWithAdditional.addAll(result);
        return resultWithAdditional;
    }

    private List<Long> getReversedAdditionalPathOIDs(FolderElement folderElement) {
        long[] oids = getAdditionalPathOIDs(folderElement);
        List<Long> additionalPath = new ArrayList<>(oids.length);
        for (long oid : oids) {
            additionalPath.add(oid);
        }
        Collections.reverse(additionalPath);
        return additionalPath;
    }

    /**
     * Inserting at index 0 turns the upward walk into root-first order; each additional OID is
     * then also inserted at the front, so {7, 8} ends up as the prefix 8, 7. A null additionalPath
     * leaves only the folder chain.
     */
    private List<Long> buildPath(long[] additionalPath, FolderElement element) {
        List<Long> path = new ArrayList<>();
        FolderElement el = element;
        while (el != null) {
            path.add(0, el.getObjectID());
            el = el.getParent();
        }
        if(additionalPath != null) {
            for (long pElement : additionalPath) {
                path.add(0, pElement);
            }
        }
        return path;
    }

    protected final List<Long> getPathToParent(FolderElement element) {
        long[] additionalPath = getAdditionalPathOIDs(element);
        return buildPath(additionalPath, element);
    }

    /**
     * Default hook: no prefix, so paths hold only the OIDs of the folder chain.
     */
    protected long[] getAdditionalPathOIDs(FolderElement element) {
        return new long[0];
    }

    protected final TreeDataNode buildTree(Folder folder) {
        // The root view is created directly, so an override of convertAndAddChildren applies only
        // to descendants, not to the root.
        TreeDataNode root = folder.createIdentifiableView();
        List<FolderElement> children = folder.getChildren();
        for (FolderElement child : children) {
            root.addChild(convertAndAddChildren(child));
        }
        return root;
    }
}
