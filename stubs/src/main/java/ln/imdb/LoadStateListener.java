// Stand-in for the maker's library ln.imdb: told when a database is loaded or unloaded.
package ln.imdb;

public interface LoadStateListener {

	void loadStateChanged(ModuleIMDB imdb, DatabaseStates.DatabaseLoadState from, DatabaseStates.DatabaseLoadState to);

	/** Whether an exception of this listener aborts the load; by default it does. */
	default boolean abortLoadUponException() {
		return true;
	}
}
