// Stand-in for the maker's library ln.imdb: holds the states of one database and tells its load state listeners.
package ln.imdb;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseStateManager {

	private final ModuleIMDB imdb;
	private final List<LoadStateListener> loadStateListeners = new CopyOnWriteArrayList<>();
	private volatile DatabaseStates.DatabaseLoadState loadState = DatabaseStates.DatabaseLoadState.NOT_LOADED;
	private volatile DatabaseStates.DatabaseBlockState blockState = DatabaseStates.DatabaseBlockState.BLOCK_NOTHING;
	private volatile DatabaseStates.DatabaseRunningState runningState = DatabaseStates.DatabaseRunningState.NOTHING;
	private volatile boolean creating;
	private volatile long lastTransactionTime = System.currentTimeMillis();
	private volatile long lastChangeTime = lastTransactionTime;

	public DatabaseStateManager(ModuleIMDB imdb) {
		this.imdb = imdb;
	}

	public void setLoadState(DatabaseStates.DatabaseLoadState newState) {
		DatabaseStates.DatabaseLoadState oldState = loadState;
		loadState = newState;
		if (oldState != newState) {
			for (LoadStateListener listener : loadStateListeners) {
				listener.loadStateChanged(imdb, newState, oldState);
			}
		}
	}

	public DatabaseStates.DatabaseLoadState getLoadState() {
		return loadState;
	}

	public boolean isLoaded() {
		return loadState == DatabaseStates.DatabaseLoadState.LOADED;
	}

	public boolean isLoading() {
		return loadState == DatabaseStates.DatabaseLoadState.LOADING;
	}

	public boolean isSaving() {
		return loadState == DatabaseStates.DatabaseLoadState.SAVING;
	}

	public boolean isCreating() {
		return creating;
	}

	public void setCreating(boolean creating) {
		this.creating = creating;
	}

	public void setBlockState(DatabaseStates.DatabaseBlockState blockState) {
		this.blockState = blockState;
	}

	public DatabaseStates.DatabaseBlockState getBlockState() {
		return blockState;
	}

	public DatabaseStates.DatabaseRunningState getRunningState() {
		return runningState;
	}

	void setRunningState(DatabaseStates.DatabaseRunningState runningState) {
		this.runningState = runningState;
		lastTransactionTime = System.currentTimeMillis();
	}

	public long getLastTransactionTime() {
		return lastTransactionTime;
	}

	/** The time of the last committed change; a stored database keeps it with its snapshot. */
	public long getLastChangeTime() {
		return lastChangeTime;
	}

	void setLastChangeTime(long lastChangeTime) {
		this.lastChangeTime = lastChangeTime;
	}

	void addLoadStateListener(LoadStateListener listener) {
		loadStateListeners.add(listener);
	}

	void removeLoadStateListener(LoadStateListener listener) {
		loadStateListeners.remove(listener);
	}
}
