// Stand-in for the maker's library com.calnolio.changeevent: one value recorded with a change event (column, header, value, stored form).
package com.calnolio.changeevent.server;

import java.io.Serializable;

import ln.base_data.Data;

public abstract class ChangeEventParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int parameterID;

	protected ChangeEventParameter(int parameterID) {
		this.parameterID = parameterID;
	}

	public int getParameterID() {
		return parameterID;
	}

	public abstract Data getColumnHeader();

	public abstract Object getValue();

	public abstract Object getColumnKey();

	/** Whether the value is the object id of another object. */
	public abstract boolean isObjectIDValue();

	/** The value as written to the change event protocol. */
	protected abstract String getPersistentValue();

	public String getPersistentValueString() {
		return getPersistentValue();
	}

	/** The parameter as it is stored: its id and its stored value. */
	public PersistentChangeEventParameter toPersistent() {
		return new PersistentChangeEventParameter(parameterID, getPersistentValue());
	}

	/** Hidden parameters are stored but not shown. */
	public boolean isHiddenParameter() {
		return false;
	}
}
