// Stand-in for the maker's library com.calnolio.changeevent: ChangeEventManagerHolder with the members the project calls, values held in memory.
package com.calnolio.changeevent.database.model;

public interface ChangeEventManagerHolder {
}
