/*
 * Persistent REST resource whose defaults report not deleted and not deletable, while
 * deleteElement simply calls delete().
 */
package com.calnolio.sarah.database.model.workspace.rql;

import calnolio.api.rest.PersistentResource;

public interface RQLHierarchyElement extends PersistentResource
{
	default boolean isElementMarkedAsDeleted() { return false; }

	default void deleteElement() { delete(); }

	default boolean isElementDeletable() { return false; }

}
