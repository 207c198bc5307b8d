// Stand-in for the maker's library com.calnolio.changeevent: the interface DatabaseDirectoryDelegate: the members that the project's classes implement or call, no state of its own.
package com.calnolio.changeevent.server;

public interface DatabaseDirectoryDelegate {

	java.io.File getCurrentDatabaseDirectory(ln.imdb.string.ModelKey modelKey);

	java.nio.file.Path getSystemDatabaseDirectory();
}
