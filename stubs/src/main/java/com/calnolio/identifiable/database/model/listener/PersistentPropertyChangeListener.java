// Stand-in for the maker's library com.calnolio.identifiable: hears the property changes of the objects it watches.
package com.calnolio.identifiable.database.model.listener;

public interface PersistentPropertyChangeListener {

	void propertyChange(PersistentNotificationKey origin, PropertyChangeEvent event);
}
