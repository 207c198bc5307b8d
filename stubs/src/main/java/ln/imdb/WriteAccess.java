// Stand-in for the maker's library ln.imdb: a database access that may change objects; runs alone on its database.
package ln.imdb;

import ln.imdb.locking.LockOwner;
import ln.imdb.txn.WriteTransaction;

public abstract class WriteAccess<E> extends DatabaseAccess<E> {

	private final WriteTransaction.ExecutionPriority priority;
	private final LockOwner lockOwner;

	protected WriteAccess(String name) {
		this(name, WriteTransaction.ExecutionPriority.NORMAL);
	}

	protected WriteAccess(String name, WriteTransaction.ExecutionPriority priority) {
		this(name, priority, null);
	}

	protected WriteAccess(String name, WriteTransaction.ExecutionPriority priority, LockOwner lockOwner) {
		super(name);
		this.priority = priority;
		this.lockOwner = lockOwner != null ? lockOwner : new LockOwner(name);
	}

	/** The write access of the calling thread, or null. */
	public static WriteAccess<?> current() {
		DatabaseAccess<?> access = getNullableCurrent();
		return access instanceof WriteAccess ? (WriteAccess<?>) access : null;
	}

	public static boolean isInProgressAndRunning() {
		return current() != null && WriteTransaction.current() != null;
	}

	public WriteTransaction.ExecutionPriority getPriority() {
		return priority;
	}

	public LockOwner getLockOwner() {
		return lockOwner;
	}
}
