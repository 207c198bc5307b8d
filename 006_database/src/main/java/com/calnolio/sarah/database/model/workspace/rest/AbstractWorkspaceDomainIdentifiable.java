/*
 * Default domain ID handling for workspaces: creating, removing and registering an ID all go to
 * the workspace domain ID manager of ModelRoot.current(). Registering passes the element's current
 * getDomainID().
 */
package com.calnolio.sarah.database.model.workspace.rest;

import com.calnolio.identifiable.server.model.DomainIdentifiable;
import com.calnolio.sarah.database.model.ModelRoot;

public interface AbstractWorkspaceDomainIdentifiable extends DomainIdentifiable
{
	@Override
	default int createDomainID()
	{
		return ModelRoot.current().getAbstractWorkspaceDomainIDManager().createDomainID(this);
	}
	
	@Override
	default void removeDomainID()
	{
		ModelRoot.current().getAbstractWorkspaceDomainIDManager().removeDomainID(this);
	}
	
	@Override
	default void registerDomainID()
	{
		ModelRoot.current().getAbstractWorkspaceDomainIDManager().registerDomainID(
																	this,
																this.getDomainID());
	}
}
