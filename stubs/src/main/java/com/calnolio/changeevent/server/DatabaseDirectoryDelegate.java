// Stand-in for the maker's library com.calnolio.changeevent: DatabaseDirectoryDelegate with the members the project calls, values held in memory.
package com.calnolio.changeevent.server;

public interface DatabaseDirectoryDelegate {

	java.io.File getCurrentDatabaseDirectory(ln.imdb.string.ModelKey a0);

	java.nio.file.Path getSystemDatabaseDirectory();
}
