// Stand-in for the maker's library com.calnolio.identifiable: an object that persistent listeners watch; its deletion is told to them.
package com.calnolio.identifiable.database.model.listener;

public interface PersistentListenerSubject {
}
