// Stand-in for the maker's library com.calnolio.changeevent: ChangeEventManagerHolder, kept in memory.
package com.calnolio.changeevent.database.model;

public interface ChangeEventManagerHolder {
}
