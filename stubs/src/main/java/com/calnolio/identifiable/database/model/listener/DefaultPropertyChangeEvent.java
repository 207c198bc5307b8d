// Stand-in for the maker's library com.calnolio.identifiable: makes the property change events for added, removed and edited values.
package com.calnolio.identifiable.database.model.listener;

public final class DefaultPropertyChangeEvent {

	private DefaultPropertyChangeEvent() {
	}

	public static PropertyChangeEvent createAddEvent(Object source, String propertyName, Object added) {
		return new PropertyChangeEvent(source, propertyName, PropertyChangeEvent.Type.ADD, null, added);
	}

	public static PropertyChangeEvent createRemoveEvent(Object source, String propertyName, Object removed) {
		return new PropertyChangeEvent(source, propertyName, PropertyChangeEvent.Type.REMOVE, removed, null);
	}

	public static PropertyChangeEvent createEditEvent(Object source, String propertyName) {
		return new PropertyChangeEvent(source, propertyName, PropertyChangeEvent.Type.EDIT, null, source);
	}
}
