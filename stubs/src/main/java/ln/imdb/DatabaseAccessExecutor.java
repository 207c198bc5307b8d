// Stand-in for the maker's library ln.imdb: runs database accesses on one database, each in its own transaction.
package ln.imdb;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;
import ln.imdb.txn.WriteTransaction;

public class DatabaseAccessExecutor {

	public enum ExecutionState {
		SCHEDULE, START, SUCCEEDED, ABORTED, TIMEOUTED, COMMITTED, FINISHED
	}

	public interface Listener {

		void executionStateChanged(DatabaseAccess access, ExecutionState state, ModuleKey moduleKey);
	}

	private final ModuleIMDB imdb;
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public DatabaseAccessExecutor(ModuleIMDB imdb) {
		this.imdb = imdb;
	}

	public ModelKey getModelKey() {
		return imdb.getModelKey();
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	private void fire(DatabaseAccess<?> access, ExecutionState state) {
		for (Listener listener : listeners) {
			listener.executionStateChanged(access, state, imdb.getModuleKey());
		}
	}

	/**
	 * Runs the access in a new transaction under the database's lock (shared for reading, exclusive for
	 * writing) and returns its result. Inside a transaction on the same database it runs in that one.
	 */
	public <E> E execute(DatabaseAccess<E> access) throws DatabaseAccessException, DatabaseException, TimeoutException {
		if (!imdb.getStateManager().isLoaded()) {
			access.handleUnloadedIMDB(imdb);
		}
		Transaction outer = Transaction.getNullableCurrent();
		if (outer != null && outer.getIMDB() == imdb
				&& (!(access instanceof WriteAccess) || outer instanceof WriteTransaction)) {
			access.begin(imdb, outer);
			try {
				access.run();
			} catch (Exception e) {
				throw new DatabaseAccessException(e);
			} finally {
				access.end();
			}
			access.runPostRunners();
			return access.getResult();
		}
		fire(access, ExecutionState.SCHEDULE);
		Transaction txn;
		try {
			txn = imdb.startTransaction(access.getName(), access instanceof WriteAccess, access.isUnblocked());
		} catch (TimeoutException e) {
			fire(access, ExecutionState.TIMEOUTED);
			fire(access, ExecutionState.FINISHED);
			throw e;
		}
		access.begin(imdb, txn);
		boolean committed = false;
		try {
			fire(access, ExecutionState.START);
			access.run();
			txn.checkCanceled();
			fire(access, ExecutionState.SUCCEEDED);
			committed = true;
		} catch (Exception e) {
			fire(access, ExecutionState.ABORTED);
			imdb.accessFailed();
			throw new DatabaseAccessException(e);
		} finally {
			access.end();
			if (committed) {
				long start = System.currentTimeMillis();
				boolean wrote = !txn.getChangedObjects().isEmpty();
				if (access instanceof WriteAccess) {
					imdb.changesCommitting(txn);
				}
				txn.commit();
				if (wrote) {
					access.setWriteRevisionStatistic(new WriteRevisionStatistic((int) (System.currentTimeMillis() - start), 1));
				}
				fire(access, ExecutionState.COMMITTED);
			} else {
				txn.abort();
			}
			fire(access, ExecutionState.FINISHED);
		}
		access.runPostRunners();
		return access.getResult();
	}
}
