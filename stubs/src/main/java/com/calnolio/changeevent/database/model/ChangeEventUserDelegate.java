// Stand-in for the maker's library com.calnolio.changeevent: the interface ChangeEventUserDelegate: the members that the project's classes implement or call, no state of its own.
package com.calnolio.changeevent.database.model;

public interface ChangeEventUserDelegate {
}
