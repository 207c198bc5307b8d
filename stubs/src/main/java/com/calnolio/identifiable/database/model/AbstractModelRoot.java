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

	public abstract com.calnolio.identifiable.database.model.util.modelfile.ModelFileHandler getModelFileHandler();

	public abstract boolean checkPermissions(Collection<Permission> permissions);

	/** Takes the model events of the objects of this model. */
	public abstract com.calnolio.identifiable.database.model.util.NotificationHandlerDelegate getNotificationHandlerDelegate();

	public IdentifiableManager getIdentifiableManager() {
		return IdentifiableManager.current();
	}

	// The unique ID counter of the model (fields 3 and 4, after those of DefaultIdentifiable).
	private static final int OWN_FIELD_OFFSET = 3;
	private int lastID;
	private long lastIDTime;

	/** The last unique ID handed out. */
	public int getLastID() {
		return lastID;
	}

	@Override
	public int _ln_getFieldCount() {
		return OWN_FIELD_OFFSET + 2;
	}

	@Override
	public Object _ln_getFieldValue(int index) {
		if (index == OWN_FIELD_OFFSET) {
			return lastID;
		} else if (index == OWN_FIELD_OFFSET + 1) {
			return lastIDTime;
		}
		return super._ln_getFieldValue(index);
	}

	@Override
	public void _ln_setFieldValue(int index, Object value) {
		if (index == OWN_FIELD_OFFSET) {
			lastID = (Integer) value;
		} else if (index == OWN_FIELD_OFFSET + 1) {
			lastIDTime = (Long) value;
		} else {
			super._ln_setFieldValue(index, value);
		}
	}

	@Override
	public String _ln_getFieldName(int index) {
		if (index == OWN_FIELD_OFFSET) {
			return "lastID";
		} else if (index == OWN_FIELD_OFFSET + 1) {
			return "lastIDTime";
		}
		return super._ln_getFieldName(index);
	}

	@Override
	public boolean _ln_isSwappedField(int index) {
		if (index == OWN_FIELD_OFFSET || index == OWN_FIELD_OFFSET + 1) {
			return false;
		}
		return super._ln_isSwappedField(index);
	}
}
