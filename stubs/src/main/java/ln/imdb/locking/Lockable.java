// Stand-in for the maker's library ln.imdb: an object that a lock owner can lock.
package ln.imdb.locking;

import ln.imdb.util.LockingException;

public interface Lockable {

	LockingException createLockingException(LockOwner lockOwner);
}
