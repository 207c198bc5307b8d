// Stand-in for the maker's library ln.imdb: the states a database goes through.
package ln.imdb;

public final class DatabaseStates {

	private DatabaseStates() {
	}

	public enum DatabaseLoadState {
		NOT_LOADED, LOADING, LOADED, SAVING
	}

	public enum DatabaseTransactionState {
		IDLE, RUNNING
	}

	public enum DatabaseBlockState {
		BLOCK_NOTHING, BLOCK_WRITE, BLOCK_ALL
	}

	public enum DatabaseRunningState {
		NOTHING, CREATING, RUNNING
	}
}
