// Stand-in for the maker's library ln.imdb: visits each object of a database.
package ln.imdb;

import ln.imdb.persistent.PersistentObject;

public abstract class DatabaseIteratorCallback {

	/** Visits nothing; used to count the objects. */
	public static final DatabaseIteratorCallback NOTHING = new DatabaseIteratorCallback() {
		@Override
		public void handleObject(PersistentObject object) {
		}
	};

	public abstract void handleObject(PersistentObject object);

	public String getName() {
		return getClass().getName();
	}
}
