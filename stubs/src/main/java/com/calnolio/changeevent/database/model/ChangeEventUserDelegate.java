// Stand-in for the maker's library com.calnolio.changeevent: ChangeEventUserDelegate, kept in memory.
package com.calnolio.changeevent.database.model;

public interface ChangeEventUserDelegate {
}
