// Stand-in for the maker's library com.calnolio.changeevent: ChangeEventFileHolder, kept in memory.
package com.calnolio.changeevent.server;

public interface ChangeEventFileHolder {
}
