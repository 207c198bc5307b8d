// Stand-in for the maker's library com.calnolio.changeevent: PersistentChangeEventParameter with the members the project calls, values held in memory.
package com.calnolio.changeevent.server;

public interface PersistentChangeEventParameter {

	int getKey();

	Object getValue();
}
