package com.calnolio.sarah.database.model.tree;

import com.calnolio.identifiable.server.model.DomainIdentifiable;
import com.calnolio.sarah.database.model.ModelRoot;

/**
 * Delegates creation, removal and registration of domain IDs to the
 * file node domain ID manager of the current model root.
 */
public interface FileNode2DomainIdentifiable extends DomainIdentifiable {

    /**
     * All three calls go through ModelRoot.current(), so a current model root must exist.
     */
    default int createDomainID() {
        return ModelRoot.current().getFileNodeDomainIDManager().createDomainID(this);
    }

    default void removeDomainID() {
        ModelRoot.current().getFileNodeDomainIDManager().removeDomainID(this);
    }

    default void registerDomainID() {
        // This registers the ID already returned by getDomainID() instead of creating a new one.
        ModelRoot.current().getFileNodeDomainIDManager().registerDomainID(this, getDomainID());
    }
}
