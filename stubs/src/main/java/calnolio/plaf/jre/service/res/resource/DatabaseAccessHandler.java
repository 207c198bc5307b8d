// Stand-in for the maker's library calnolio.plaf.jre.service.res.resource: runs the work of resource operations in accesses on one database.
package calnolio.plaf.jre.service.res.resource;

import ln.imdb.ClassLoaderDelegate;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.locking.LockOwner;

import calnolio.api.rest.ResourceRoot;

public interface DatabaseAccessHandler {

	ResourceRoot getResourceRoot();

	ClassLoaderDelegate getClassLoaderDelegate();

	/**
	 * Runs the work in a read access (noLocking) or a write access, retrying a write access that times out on a
	 * lock up to the given number of times.
	 */
	Object execute(Executable executable, String ownerId, String ownerClassName, boolean noLocking, LockOwner lockOwner,
			int numOfRetriesOnLockingTimeout) throws DatabaseAccessException, DatabaseException, TimeoutException;
}
