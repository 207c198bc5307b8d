// Stand-in for the maker's library com.calnolio.identifiable: a change of one property of an object (added, removed or edited value).
package com.calnolio.identifiable.database.model.listener;

public class PropertyChangeEvent {

	public enum Type {
		ADD, REMOVE, EDIT
	}

	private final Object source;
	private final String propertyName;
	private final Type type;
	private final Object oldValue;
	private final Object newValue;

	public PropertyChangeEvent(Object source, String propertyName, Type type, Object oldValue, Object newValue) {
		this.source = source;
		this.propertyName = propertyName;
		this.type = type;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getSource() {
		return source;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Type getType() {
		return type;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
