// Stand-in for the maker's library com.calnolio.identifiable: base of the root object of a model database (object ids, identifiable manager, permissions).
package com.calnolio.identifiable.database.model;

import java.util.Collection;

import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.imdb.DatabaseAccess;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;

public abstract class AbstractModelRoot extends DefaultIdentifiable {

	protected AbstractModelRoot(long objectID, NameData name) {
		super(objectID, name);
	}

	protected AbstractModelRoot(LogConstructorElement<?> element) {
		super(element);
	}

	protected AbstractModelRoot(InstanceConstructorElement<?> element) {
		super(element);
	}

	/** The root of the database of the current access, or null when there is none. */
	public static AbstractModelRoot current() {
		DatabaseAccess<?> access = DatabaseAccess.getNullableCurrent();
		return access == null ? null : (AbstractModelRoot) access.getRoot();
	}

	public static boolean isModelInitialized() {
		AbstractModelRoot root = current();
		return root != null && root.isInitialized();
	}

	public abstract boolean isInitialized();

	public abstract long getNextObjectID();

	public abstract boolean checkPermissions(Collection<Permission> permissions);

	public IdentifiableManager getIdentifiableManager() {
		return IdentifiableManager.current();
	}
}
