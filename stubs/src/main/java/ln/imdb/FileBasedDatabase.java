// Stand-in for the maker's library ln.imdb: a database whose module databases keep their snapshot files in a directory.
package ln.imdb;

import java.io.File;

import ln.imdb.string.ModelKey;

public class FileBasedDatabase extends Database {

	private final File directory;

	public FileBasedDatabase(ModelKey modelKey, DatabaseType databaseType, File directory) {
		super(modelKey, databaseType);
		this.directory = directory;
	}

	public File getDirectory() {
		return directory;
	}
}
