// Stand-in for the maker's library com.calnolio.changeevent: the interface ChangeEventFileHolder (a backup): takes the file of change events of the database backed up.
package com.calnolio.changeevent.server;

public interface ChangeEventFileHolder {

	void addChangeEventFile(java.io.File file);
}
