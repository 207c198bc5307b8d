// Stand-in for the maker's library ln.imdb: one in-memory database: a root object, a read/write lock and an executor.
package ln.imdb;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ln.base_data.num.Int32;
import ln.base_data.text.Name;
import ln.imdb.caching.TransientCache;
import ln.imdb.locking.LockManager;
import ln.imdb.module.ModuleKey;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.ReadTransaction;
import ln.imdb.txn.Transaction;
import ln.imdb.txn.TransactionListener;
import ln.imdb.txn.WriteTransaction;

public class ModuleIMDB {

	public static final String BASE_MODULE_ID_STRING = "0";
	public static final Int32 BASE_MODULE_ID = Int32.valueOf(0);
	public static final Int32 REVISION_MODULE_ID = Int32.valueOf(-1);

	/** Rough bytes per object, to estimate memory from an object count. */
	private static final long BYTES_PER_OBJECT = 200;
	private static final long LOCK_TIMEOUT_MINUTES = 10;

	private volatile ModelKey modelKey;
	private final Int32 id;
	private final ClassLoaderDelegate classLoaderDelegate;
	private final DatabaseStateManager stateManager = new DatabaseStateManager(this);
	private final DatabaseAccessExecutor executor = new DatabaseAccessExecutor(this);
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
	private final AtomicInteger revision = new AtomicInteger();
	private final AtomicInteger runningTransactions = new AtomicInteger();
	private final List<TransactionListener> transactionListeners = new CopyOnWriteArrayList<>();
	private final List<TransientCache> transientCaches = new CopyOnWriteArrayList<>();
	private final LockManager lockManager = new LockManager(true);
	private final Set<Transaction> running = java.util.concurrent.ConcurrentHashMap.newKeySet();
	private final AtomicInteger exceptionCount = new AtomicInteger();
	private volatile IMDBRoot root;
	private volatile Database database;

	public ModuleIMDB(ModelKey modelKey, Int32 id, ClassLoaderDelegate classLoaderDelegate) {
		this.modelKey = modelKey;
		this.id = id;
		this.classLoaderDelegate = classLoaderDelegate;
	}

	public static long convertObjectCountToMemoryUsage(long objectCount) {
		return objectCount * BYTES_PER_OBJECT;
	}

	public ModelKey getModelKey() {
		return modelKey;
	}

	public void setModelKey(ModelKey modelKey) {
		this.modelKey = modelKey;
	}

	public Database getDatabase() {
		return database;
	}

	void setDatabase(Database database) {
		this.database = database;
	}

	public Int32 getID() {
		return id;
	}

	public ModuleKey getModuleKey() {
		return new ModuleKey(modelKey, id);
	}

	public IMDBRoot getRoot() {
		return root;
	}

	public void setRoot(IMDBRoot root) {
		this.root = root;
		stateManager.setLoadState(root != null ? DatabaseStates.DatabaseLoadState.LOADED : DatabaseStates.DatabaseLoadState.NOT_LOADED);
	}

	public ClassLoaderDelegate getClassLoaderDelegate() {
		return classLoaderDelegate;
	}

	public DatabaseAccessExecutor getDatabaseAccessExecutor() {
		return executor;
	}

	public LockManager getLockManager() {
		return lockManager;
	}

	/**
	 * Runs the access on another thread, so in a transaction of its own, and waits for its result.
	 */
	public <E> E executeParallelAndWait(DatabaseAccess<E> access) throws DatabaseAccessException, DatabaseException, TimeoutException {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		Thread thread = new Thread(() -> {
			try {
				result[0] = executor.execute(access);
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "parallel " + access.getName());
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new TimeoutException(e);
		}
		if (failure[0] instanceof DatabaseAccessException) {
			throw (DatabaseAccessException) failure[0];
		} else if (failure[0] instanceof DatabaseException) {
			throw (DatabaseException) failure[0];
		} else if (failure[0] instanceof TimeoutException) {
			throw (TimeoutException) failure[0];
		} else if (failure[0] != null) {
			throw new DatabaseAccessException(failure[0]);
		}
		@SuppressWarnings("unchecked")
		E value = (E) result[0];
		return value;
	}

	/** Marks the database as loaded after its root was set up; returns the number of its objects. */
	public int initializationFinished() {
		stateManager.setCreating(false);
		stateManager.setLoadState(DatabaseStates.DatabaseLoadState.LOADED);
		return iteratePersistentObjects(DatabaseIteratorCallback.NOTHING);
	}

	public DatabaseStateManager getStateManager() {
		return stateManager;
	}

	public void addLoadStateListener(LoadStateListener listener) {
		stateManager.addLoadStateListener(listener);
	}

	public void removeLoadStateListener(LoadStateListener listener) {
		stateManager.removeLoadStateListener(listener);
	}

	/** True if the listener was not registered before. */
	public synchronized boolean addTransactionListener(TransactionListener listener) {
		return !transactionListeners.contains(listener) && transactionListeners.add(listener);
	}

	/** True if the listener was registered. */
	public synchronized boolean removeTransactionListener(TransactionListener listener) {
		return transactionListeners.remove(listener);
	}

	public List<TransientCache> readTransientCaches() {
		return Collections.unmodifiableList(transientCaches);
	}

	public void addTransientCache(TransientCache cache) {
		transientCaches.add(cache);
	}

	public Revision currentRevision() {
		return new Revision(revision.get());
	}

	public void nextRevision() {
		revision.incrementAndGet();
		stateManager.setLastChangeTime(System.currentTimeMillis());
	}

	/** The revision and the time of the last change, as read back with a stored database. */
	void restoreRevision(int revisionID, long lastChangeTime) {
		revision.set(revisionID);
		stateManager.setLastChangeTime(lastChangeTime);
	}

	public Transaction startReadTransaction(Name name) throws DatabaseException {
		try {
			return startTransaction(name.stringValue(), false, false);
		} catch (TimeoutException e) {
			throw new DatabaseException(e);
		}
	}

	public Transaction startWriteTransaction(String name, WriteTransaction.ExecutionPriority priority)
			throws DatabaseException, TimeoutException {
		return startTransaction(name, true, false);
	}

	/** Takes the lock and starts a transaction on the calling thread; commit or abort releases the lock. */
	Transaction startTransaction(String name, boolean write, boolean unblocked) throws TimeoutException {
		DatabaseStates.DatabaseBlockState block = stateManager.getBlockState();
		if (!unblocked && (block == DatabaseStates.DatabaseBlockState.BLOCK_ALL
				|| (write && block == DatabaseStates.DatabaseBlockState.BLOCK_WRITE))) {
			throw new TimeoutException("database " + modelKey + " is blocked");
		}
		if (write && lock.getReadHoldCount() > 0) {
			throw new TimeoutException("a write transaction on " + modelKey + " cannot start inside a read transaction on it");
		}
		Lock held = write ? lock.writeLock() : lock.readLock();
		try {
			if (!held.tryLock(LOCK_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
				throw new TimeoutException("timeout waiting for database " + modelKey);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new TimeoutException(e);
		}
		Transaction txn = write ? new WriteTransaction(this, name) : new ReadTransaction(this, name);
		transactionStarted();
		running.add(txn);
		txn.begin(() -> {
			running.remove(txn);
			held.unlock();
			transactionEnded();
		});
		return txn;
	}

	private void transactionStarted() {
		if (runningTransactions.getAndIncrement() == 0) {
			stateManager.setRunningState(DatabaseStates.DatabaseRunningState.RUNNING);
			fireTransactionState(DatabaseStates.DatabaseTransactionState.IDLE, DatabaseStates.DatabaseTransactionState.RUNNING);
		}
	}

	private void transactionEnded() {
		if (runningTransactions.decrementAndGet() == 0) {
			stateManager.setRunningState(DatabaseStates.DatabaseRunningState.NOTHING);
			fireTransactionState(DatabaseStates.DatabaseTransactionState.RUNNING, DatabaseStates.DatabaseTransactionState.IDLE);
		}
	}

	private void fireTransactionState(DatabaseStates.DatabaseTransactionState from, DatabaseStates.DatabaseTransactionState to) {
		for (TransactionListener listener : transactionListeners) {
			listener.transactionStateChanged(modelKey, from, to);
		}
	}

	/** Called with the transaction of a write access before it commits. */
	void changesCommitting(ln.imdb.txn.Transaction transaction) {
	}

	public int getTransactionCount() {
		return runningTransactions.get();
	}

	/**
	 * Hands every object reachable from the root to the callback and returns how many there are.
	 */
	public int iteratePersistentObjects(DatabaseIteratorCallback callback) {
		Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		Deque<Object> todo = new java.util.LinkedList<>(); // takes the null values of fields
		if (root != null) {
			todo.push(root);
		}
		int count = 0;
		while (!todo.isEmpty()) {
			Object value = todo.pop();
			if (value == null || !seen.add(value)) {
				continue;
			}
			if (value instanceof Collection) {
				todo.addAll((Collection<?>) value);
			} else if (value instanceof Map) {
				todo.addAll(((Map<?, ?>) value).keySet());
				todo.addAll(((Map<?, ?>) value).values());
			}
			if (value instanceof PersistentObject) {
				PersistentObject object = (PersistentObject) value;
				callback.handleObject(object);
				count++;
				for (int i = 0; i < object._ln_getFieldCount(); i++) {
					todo.push(fieldValue(object, i));
				}
			}
		}
		return count;
	}

	/**
	 * The value of a field that is not swapped, else null; also null for a field that a class counts
	 * but whose stand-in base class does not hold.
	 */
	private static Object fieldValue(PersistentObject object, int index) {
		try {
			return object._ln_isSwappedField(index) ? null : object._ln_getFieldValue(index);
		} catch (IllegalStateException e) {
			return null;
		}
	}

	/** The name of the database: that of its model key. */
	public Name getName() {
		return modelKey.getName();
	}

	/** How many accesses on this database failed with an exception. */
	public int getExceptionCount() {
		return exceptionCount.get();
	}

	void accessFailed() {
		exceptionCount.incrementAndGet();
	}

	/** Cancels the running transaction with the given ID; it ends at its next check. */
	public void cancelTransaction(int transactionID) {
		for (Transaction txn : running) {
			if (txn.getId() == transactionID) {
				txn.cancelTransaction(ln.base_data.text.Text.valueOf("Cancelled by the administrator"), ln.imdb.txn.TransactionCancelCause.CANCELLED_BY_USER);
			}
		}
	}

	/** The transactions now running on this database. */
	public List<Transaction> getRunningTransactions() {
		return new java.util.ArrayList<>(running);
	}

	public void setBlockState(DatabaseStates.DatabaseBlockState blockState) {
		stateManager.setBlockState(blockState);
	}

	/** The objects of this database. */
	public List<PersistentObject> getObjects() {
		List<PersistentObject> objects = new java.util.ArrayList<>();
		iteratePersistentObjects(new DatabaseIteratorCallback() {
			@Override
			public void handleObject(PersistentObject object) {
				objects.add(object);
			}
		});
		return objects;
	}

	/** An estimate of the memory the object takes: a header and a reference per field. */
	public long getObjectSize(Object object) {
		int fields = object instanceof PersistentObject ? ((PersistentObject) object)._ln_getFieldCount() : 0;
		return 16 + 8L * fields;
	}

	private Map<Integer, PersistentObject> objectsByLNID() {
		Map<Integer, PersistentObject> objects = new java.util.HashMap<>();
		iteratePersistentObjects(new DatabaseIteratorCallback() {
			@Override
			public void handleObject(PersistentObject object) {
				objects.put(object._ln_getLNID(), object);
			}
		});
		return objects;
	}

	private static List<PersistentObject> referencedObjects(PersistentObject object) {
		List<PersistentObject> result = new java.util.ArrayList<>();
		Deque<Object> todo = new java.util.LinkedList<>(); // takes the null values of fields
		for (int i = 0; i < object._ln_getFieldCount(); i++) {
			todo.push(fieldValue(object, i));
		}
		Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		while (!todo.isEmpty()) {
			Object value = todo.pop();
			if (value == null || !seen.add(value)) {
				continue;
			}
			if (value instanceof PersistentObject) {
				result.add((PersistentObject) value);
			} else if (value instanceof Collection) {
				todo.addAll((Collection<?>) value);
			} else if (value instanceof Map) {
				todo.addAll(((Map<?, ?>) value).keySet());
				todo.addAll(((Map<?, ?>) value).values());
			}
		}
		return result;
	}

	/** The estimated size of the objects with the given LNIDs, with recursive also of the objects they reach. */
	public Long calculateSize(List<Integer> lnids, boolean recursive) {
		Map<Integer, PersistentObject> objects = objectsByLNID();
		Set<Object> counted = Collections.newSetFromMap(new IdentityHashMap<>());
		Deque<PersistentObject> todo = new ArrayDeque<>();
		for (Integer lnid : lnids) {
			PersistentObject object = objects.get(lnid);
			if (object != null) {
				todo.push(object);
			}
		}
		long size = 0;
		while (!todo.isEmpty()) {
			PersistentObject object = todo.pop();
			if (!counted.add(object)) {
				continue;
			}
			size += getObjectSize(object);
			if (recursive) {
				todo.addAll(referencedObjects(object));
			}
		}
		return size;
	}

	/** For each selected object the objects that refer to it. */
	public com.calnolio.lisa.report.SimpleTableReport createUsagesReport(List<Integer> lnids) {
		com.calnolio.lisa.report.SimpleTableReport report = new com.calnolio.lisa.report.SimpleTableReport();
		report.addLeftColumn(ln.base_data.text.Text.valueOf("Object"));
		report.addLeftColumn(ln.base_data.text.Text.valueOf("Used by"));
		Set<Integer> selected = new java.util.HashSet<>(lnids);
		for (PersistentObject user : getObjects()) {
			for (PersistentObject used : referencedObjects(user)) {
				if (selected.contains(used._ln_getLNID())) {
					report.addRow().addValue(describe(used)).addValue(describe(user));
				}
			}
		}
		return report;
	}

	private static String describe(PersistentObject object) {
		return object.getClass().getSimpleName() + "#" + object._ln_getLNID();
	}

	/** The object graph in the DOT language: one node per object, one edge per reference. */
	public String createDotFile() {
		StringBuilder dot = new StringBuilder("digraph \"").append(getModuleKey()).append("\" {\n");
		for (PersistentObject object : getObjects()) {
			dot.append("  n").append(object._ln_getLNID()).append(" [label=\"").append(describe(object)).append("\"];\n");
			for (PersistentObject used : referencedObjects(object)) {
				dot.append("  n").append(object._ln_getLNID()).append(" -> n").append(used._ln_getLNID()).append(";\n");
			}
		}
		return dot.append("}\n").toString();
	}

	/** The highest LNID of the objects of this database. */
	public int getLastLNID() {
		int[] max = {0};
		iteratePersistentObjects(new DatabaseIteratorCallback() {
			@Override
			public void handleObject(PersistentObject object) {
				max[0] = Math.max(max[0], object._ln_getLNID());
			}
		});
		return max[0];
	}

	/** Unloads the database: the root is dropped. */
	public void release(ExecutionOption option) {
		lock.writeLock().lock();
		try {
			setRoot(null);
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public String toString() {
		return getModuleKey().toString();
	}
}
