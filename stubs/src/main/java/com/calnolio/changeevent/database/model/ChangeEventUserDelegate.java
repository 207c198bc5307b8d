// Stand-in for the maker's library com.calnolio.changeevent: ChangeEventUserDelegate with the members the project calls, values held in memory.
package com.calnolio.changeevent.database.model;

public interface ChangeEventUserDelegate {
}
