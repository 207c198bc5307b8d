// Stand-in for the maker's library com.calnolio.changeevent: PersistentChangeEventParameter, kept in memory.
package com.calnolio.changeevent.server;

public interface PersistentChangeEventParameter {

	int getKey();

	Object getValue();
}
