// Stand-in for the maker's library com.calnolio.identifiable: the key under which property changes of an object are told.
package com.calnolio.identifiable.database.model.listener;

public interface PersistentNotificationKey {
}
