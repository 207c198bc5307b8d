// Stand-in for the maker's library ln.imdb: told when a database is loaded or unloaded.
package ln.imdb;

public interface LoadStateListener {

	void loadStateChanged(ModuleIMDB imdb, DatabaseStates.DatabaseLoadState from, DatabaseStates.DatabaseLoadState to);
}
