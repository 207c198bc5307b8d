// Stand-in for the maker's library com.calnolio.identifiable: base of the small persistent objects that wrap one value (with a value field at index 0).
package com.calnolio.identifiable.database.model.util;

import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;

public abstract class SimplePersistentObject extends DefaultPersistentObject {

	protected SimplePersistentObject() {
	}

	protected SimplePersistentObject(LogConstructorElement<?> element) {
		super(element);
	}

	protected SimplePersistentObject(InstanceConstructorElement<?> element) {
		super(element);
	}

	public abstract Object getValue();

	/** Sets the wrapped value (done by the subclasses). */
	public abstract void _ln_setValue(Object value);

	@Override
	public int _ln_getFieldCount() {
		return 1;
	}

	@Override
	public Object _ln_getFieldValue(int index) {
		return index == 0 ? getValue() : super._ln_getFieldValue(index);
	}

	@Override
	public void _ln_setFieldValue(int index, Object value) {
		if (index == 0) {
			_ln_setValue(value);
		} else {
			super._ln_setFieldValue(index, value);
		}
	}

	@Override
	public String _ln_getFieldName(int index) {
		return index == 0 ? "value" : super._ln_getFieldName(index);
	}

	@Override
	public boolean _ln_isSwappedField(int index) {
		return false;
	}

	@Override
	public String toString() {
		return String.valueOf(getValue());
	}
}
