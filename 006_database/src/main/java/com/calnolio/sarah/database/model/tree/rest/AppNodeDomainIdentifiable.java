/*
 * Default methods that let an implementer create, remove and register its domain ID by delegating
 * to the taskable-folder domain identifiable manager of the current ModelRoot. Registration passes
 * the ID already returned by getDomainID.
 */
package com.calnolio.sarah.database.model.tree.rest;

import com.calnolio.identifiable.server.model.DomainIdentifiable;
import com.calnolio.sarah.database.model.ModelRoot;

public interface AppNodeDomainIdentifiable extends DomainIdentifiable {

	default int createDomainID() {
		return ModelRoot.current().getTaskableFolderDomainIdentifiableManager().createDomainID(this);
	}
	
	default void removeDomainID() {
		ModelRoot.current().getTaskableFolderDomainIdentifiableManager().removeDomainID(this);
	}
	
	default void registerDomainID() {
		ModelRoot.current().getTaskableFolderDomainIdentifiableManager().registerDomainID(this, getDomainID());
	}
	
}
