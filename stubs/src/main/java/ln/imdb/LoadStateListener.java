// Stand-in for the maker's library ln.imdb: told when a database is loaded or unloaded.
package ln.imdb;

public interface LoadStateListener {

	/** The new state comes first, then the one before it. */
	void loadStateChanged(ModuleIMDB imdb, DatabaseStates.DatabaseLoadState current, DatabaseStates.DatabaseLoadState previous);

	/** Whether an exception of this listener aborts the load; by default it does. */
	default boolean abortLoadUponException() {
		return true;
	}
}
