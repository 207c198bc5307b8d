// Stand-in for the maker's library ln.imdb: checks the software version written into database files.
package ln.imdb.serialize;

import ln.imdb.DatabaseException;
import ln.imdb.module.ModuleKey;

public abstract class AbstractVersionChecker {

	protected AbstractVersionChecker() {
	}

	public abstract void check(ModuleKey moduleKey, String moduleBackupVersion) throws DatabaseException;

	public abstract String getVersion();
}
