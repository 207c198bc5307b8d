/*
 * Keeps a map from the object ID of each logic resource in the corporate design tree to its unique
 * resource filename. createMapDataModel fills the map by walking the whole tree and keeping only
 * PersistentLogicResource elements. modelChanged then applies edits, inserts and removes to the
 * map through the inherited putItem and removeItem, passing each event's callback. Notifications
 * are subscribed by the tree's object ID.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.database.notification.IdentifiableRemoveEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.corporatedesign.PersistentLogicResource;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.datamodel.CorporateDesignResourceDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.MapDataModel;

import ln.base_util.IteratorUtil;

public class CorporateDesignResourceDataModelGeneratorImpl extends AbstractMapMADMG
        implements CorporateDesignResourceDataModelGenerator {

    public CorporateDesignResourceDataModelGeneratorImpl() {
    }

    @Override
    protected NotificationKey[] getNotificationKeys() {
        return new NotificationKey[]{new ObjectNotificationKey(SarahKeys.Constants.CorporateDesign.CORPORATE_DESIGN_TREE_OID)};
    }

    @Override
    protected MapDataModel createMapDataModel() {
        MapDataModel mdm = new MapDataModel(dataModelGeneratorParameter);
        Tree tree = (Tree) IdentifiableManager.current().getIdentifiableThrowRuntimeException(SarahKeys.Constants.CorporateDesign.CORPORATE_DESIGN_TREE_OID);
        // The class filter yields only PersistentLogicResource elements from a full tree walk, so
        // folders and other nodes never get an entry.
        IteratorUtil.ClassFilterIterator<PersistentLogicResource> iterator =
                new IteratorUtil.ClassFilterIterator<>(tree.getRoot().getTreeIterator(), PersistentLogicResource.class);
        while (iterator.hasNext()) {
            PersistentLogicResource resource = iterator.next();
            mdm.put(resource.getObjectID(), resource.getUniqueResourceFilename());
        }
        return mdm;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void modelChanged(ModelEvent event) {
        if (event instanceof IdentifiableEditEvent) {
            IdentifiableEditEvent identifiableEditEvent = (IdentifiableEditEvent) event;
            if (identifiableEditEvent.getIdentifiable() instanceof PersistentLogicResource) {
                PersistentLogicResource plr =
                        ((PersistentLogicResource) identifiableEditEvent.getIdentifiable());
                // An edit is applied as a remove followed by a put under the same ID, so the entry
                // ends up holding the current filename. Edits of other element types are ignored.
                removeItem(plr.getObjectID(), identifiableEditEvent.getEventCallback());
                putItem(plr.getObjectID(), plr.getUniqueResourceFilename(),
                        identifiableEditEvent.getEventCallback());
            }
        } else if (event instanceof IdentifiableInsertEvent) {
            IdentifiableInsertEvent identifiableInsertEvent = (IdentifiableInsertEvent) event;
            // Inserts of anything other than a logic resource are ignored. Only the inserted
            // element itself is added, not its descendants.
            if (identifiableInsertEvent.getInsertedChild() instanceof PersistentLogicResource) {
                PersistentLogicResource plr =
                        (PersistentLogicResource) identifiableInsertEvent.getInsertedChild();
                putItem(plr.getObjectID(), plr.getUniqueResourceFilename(),
                        identifiableInsertEvent.getEventCallback());
            }
        } else if (event instanceof IdentifiableRemoveEvent) {
            IdentifiableRemoveEvent identifiableRemoveEvent = (IdentifiableRemoveEvent) event;
            try {
                // The check uses the class and OID recorded in the event, and subclasses of
                // PersistentLogicResource match as well.
                if (PersistentLogicResource.class
                        .isAssignableFrom(identifiableRemoveEvent.getRemovedChildClass())) {
                    removeItem(identifiableRemoveEvent.getRemovedChildOID(),
                            identifiableRemoveEvent.getEventCallback());
                }
            }catch (ClassCastException e) {
                // A ClassCastException raised in this block is rethrown as the same object.
                throw asClassCastException(e);
            }
        } else {
            // Any event type other than edit, insert or remove is rejected with a
            // ClassCastException that names the event class.
            throw new ClassCastException(event.getClass().getName());
        }
    }

    /**
     * Returns the given exception itself.
     */
    private static ClassCastException asClassCastException(ClassCastException e) {
        return e;
    }
}
