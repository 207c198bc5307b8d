/*
 * Default methods that let an implementer create, remove and register its domain ID through the
 * connection-node domain identifiable manager of the current ModelRoot; registration reuses the
 * value from getDomainID.
 */
package com.calnolio.sarah.database.model.tree.rest;

import com.calnolio.identifiable.server.model.DomainIdentifiable;
import com.calnolio.sarah.database.model.ModelRoot;

public interface ConnectionNodeDomainIdentifiable extends DomainIdentifiable {

	default int createDomainID() {
		return ModelRoot.current().getConnectionNodeDomainIdentifiableManager().createDomainID(this);
	}
	
	default void removeDomainID() {
		ModelRoot.current().getConnectionNodeDomainIdentifiableManager().removeDomainID(this);
	}
	
	default void registerDomainID() {
		ModelRoot.current().getConnectionNodeDomainIdentifiableManager().registerDomainID(this, getDomainID());
	}
	
}
