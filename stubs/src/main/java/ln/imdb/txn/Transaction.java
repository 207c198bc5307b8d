// Stand-in for the maker's library ln.imdb: a database transaction, bound to a thread; a simple lock on one in-memory database; an abort restores what it wrote.
package ln.imdb.txn;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.imdb.ModuleIMDB;
import ln.imdb.Revision;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.search.FullTextSearchable;
import ln.imdb.string.ModelKey;

public abstract class Transaction {

	private static final int FIRST_LNID = 1;
	private static final int LAST_LNID = Integer.MAX_VALUE;
	private static final AtomicLong NEXT_ID = new AtomicLong();
	/** The transactions registered to a thread, the current one last. */
	private static final ThreadLocal<Deque<Transaction>> CURRENT = ThreadLocal.withInitial(ArrayDeque::new);
	private static final Map<Thread, Transaction> BY_THREAD = new ConcurrentHashMap<>();
	private static final Set<Transaction> RUNNING = ConcurrentHashMap.newKeySet();
	/** Swapped field values, kept beside the objects. */
	private static final Map<PersistentObject, Map<Integer, Data>> SWAP_DATA = new WeakHashMap<>();

	private final long id = NEXT_ID.incrementAndGet();
	private final long startTime = System.currentTimeMillis();
	private final ModuleIMDB imdb;
	private final String name;
	private final Revision revision;
	private final Map<Object, Map<String, Object>> context = new HashMap<>();
	private final Set<PersistentObject> changedObjects = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
	private final Set<FullTextSearchable> changedSearchables = new LinkedHashSet<>();
	private volatile Data cancelMessage;
	private volatile TransactionCancelCause cancelCause;
	private Runnable release;
	private int createdObjectCount;
	private final Set<Object> createdObjects = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
	/** How to restore each part (field, contents) of the objects written, as it was before the first write. */
	private final Map<Object, Map<Object, Runnable>> undo = new java.util.IdentityHashMap<>();
	private boolean rollingBack;
	/** What runs at the commit, before the transaction ends (a change event takes its context as it stands then). */
	private final List<Runnable> atCommit = new ArrayList<>();

	protected Transaction(ModuleIMDB imdb, String name) {
		this.imdb = imdb;
		this.name = name;
		this.revision = imdb == null ? new Revision(0) : imdb.currentRevision();
	}

	public static Transaction current() {
		Transaction txn = getNullableCurrent();
		if (txn == null) {
			throw new IllegalStateException("no transaction on thread " + Thread.currentThread().getName());
		}
		return txn;
	}

	/** The transaction of the calling thread, or null. */
	public static Transaction getNullableCurrent() {
		Transaction txn = CURRENT.get().peekLast();
		return txn != null ? txn : BY_THREAD.get(Thread.currentThread());
	}

	public static boolean containsTransaction() {
		return getNullableCurrent() != null;
	}

	public static Transaction getTransaction(Thread thread) {
		return BY_THREAD.get(thread);
	}

	public static void registerToThread(Transaction txn) {
		CURRENT.get().addLast(txn);
		BY_THREAD.put(Thread.currentThread(), txn);
	}

	/** Removes the transaction from the calling thread; the one registered before it becomes current again. */
	public static void deRegisterFromThread(Transaction txn) {
		Deque<Transaction> registered = CURRENT.get();
		registered.removeLastOccurrence(txn);
		Transaction previous = registered.peekLast();
		if (previous != null) {
			BY_THREAD.put(Thread.currentThread(), previous);
		} else {
			BY_THREAD.remove(Thread.currentThread());
		}
	}

	/** Starts the transaction on the calling thread; release is run when it ends. */
	public void begin(Runnable release) {
		this.release = release;
		RUNNING.add(this);
		registerToThread(this);
	}

	private void end() {
		deRegisterFromThread(this);
		RUNNING.remove(this);
		if (release != null) {
			release.run();
			release = null;
		}
	}

	/** Runs the runnable at the commit of this transaction, while it is still current; an abort drops it. */
	public synchronized void atCommit(Runnable runnable) {
		atCommit.add(runnable);
	}

	/** Ends the transaction; its changes stay. */
	public void commit() {
		List<Runnable> runnables;
		synchronized (this) {
			runnables = new ArrayList<>(atCommit);
			atCommit.clear();
		}
		try {
			runnables.forEach(Runnable::run);
		} finally {
			if (imdb != null && !changedObjects.isEmpty()) {
				imdb.nextRevision();
			}
			synchronized (this) {
				undo.clear();
			}
			end();
		}
	}

	/** Ends the transaction; what it wrote is restored as it was before. */
	public void abort() {
		List<Runnable> restores = new ArrayList<>();
		synchronized (this) {
			rollingBack = true;
			undo.values().forEach(parts -> restores.addAll(parts.values()));
			undo.clear();
		}
		try {
			restores.forEach(Runnable::run);
		} finally {
			end();
		}
	}

	/**
	 * Before a write to a part (a field index, the contents) of an object: the first time in this transaction,
	 * keeps the restorer that the supplier makes of the state before, which an abort runs.
	 */
	public synchronized void beforeWrite(Object object, Object part, Supplier<Runnable> restorer) {
		if (!rollingBack) {
			undo.computeIfAbsent(object, o -> new HashMap<>()).computeIfAbsent(part, p -> restorer.get());
		}
	}

	/** As beforeWrite, in the transaction of the calling thread, if there is one. */
	public static void beforeCurrentWrite(Object object, Object part, Supplier<Runnable> restorer) {
		Transaction txn = getNullableCurrent();
		if (txn != null) {
			txn.beforeWrite(object, part, restorer);
		}
	}

	public static int getFirstLnid() {
		return FIRST_LNID;
	}

	public static int getLastLnid() {
		return LAST_LNID;
	}

	public static int numberOfTransactionCurrentlyRunningFor(ModelKey modelKey) {
		int count = 0;
		for (Transaction txn : RUNNING) {
			if (txn.imdb != null && modelKey.equals(txn.imdb.getModelKey())) {
				count++;
			}
		}
		return count;
	}

	public static int abortPreferredCanceledTransactions(Data message) {
		int count = 0;
		for (Transaction txn : RUNNING) {
			if (txn.cancelCause != null) {
				txn.cancelMessage = message;
				count++;
			}
		}
		return count;
	}

	public static int abortAllRunningTransactions(Data message) {
		int count = 0;
		for (Transaction txn : RUNNING) {
			txn.cancelTransaction(message, TransactionCancelCause.OTHER);
			count++;
		}
		return count;
	}

	public void cancelTransaction(Data message, TransactionCancelCause cause) {
		this.cancelMessage = message;
		this.cancelCause = cause;
	}

	/** Throws if the transaction has been cancelled. */
	public void checkCanceled() {
		if (cancelCause != null) {
			throw new TransactionCanceledException(cancelMessage, cancelCause);
		}
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getStartTime() {
		return startTime;
	}

	public ModuleIMDB getIMDB() {
		return imdb;
	}

	public Revision getRevision() {
		return revision;
	}

	public synchronized void setContext(Object owner, String key, Object value) {
		context.computeIfAbsent(owner, o -> new HashMap<>()).put(key, value);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T getContext(Object owner, String key, T defaultValue) {
		Map<String, Object> values = context.get(owner);
		return values != null && values.containsKey(key) ? (T) values.get(key) : defaultValue;
	}

	public synchronized void removeContext(Object owner, String key) {
		Map<String, Object> values = context.get(owner);
		if (values != null) {
			values.remove(key);
			if (values.isEmpty()) {
				context.remove(owner);
			}
		}
	}

	public Data readSwapData(PersistentObject object, int index) {
		synchronized (SWAP_DATA) {
			Map<Integer, Data> values = SWAP_DATA.get(object);
			return values == null ? null : values.get(index);
		}
	}

	public void writeSwapData(PersistentObject object, int index, Data value) {
		beforeWrite(object, "swap" + index, () -> {
			Data old = readSwapData(object, index);
			return () -> {
				synchronized (SWAP_DATA) {
					SWAP_DATA.computeIfAbsent(object, o -> new HashMap<>()).put(index, old);
				}
			};
		});
		synchronized (SWAP_DATA) {
			SWAP_DATA.computeIfAbsent(object, o -> new HashMap<>()).put(index, value);
		}
		objectChanged(object);
	}

	/** Notes an object that this transaction changed. */
	public synchronized void objectChanged(PersistentObject object) {
		changedObjects.add(object);
	}

	/** Notes an object that this transaction created. */
	public synchronized void objectCreated(PersistentObject object) {
		createdObjectCount++;
		createdObjects.add(object);
		objectChanged(object);
	}

	/** The highest LNID of the objects this transaction created; Integer.MIN_VALUE if it created none. */
	public synchronized int getLastCreatedLNID() {
		int last = Integer.MIN_VALUE;
		for (Object object : createdObjects) {
			if (object instanceof PersistentObject) {
				last = Math.max(last, ((PersistentObject) object)._ln_getLNID());
			}
		}
		return last;
	}

	/** Whether this transaction created the object. */
	public synchronized boolean isCreated(Object object) {
		return createdObjects.contains(object);
	}

	/** The number of objects this transaction created. */
	public synchronized int getCreatedObjectCount() {
		return createdObjectCount;
	}

	public synchronized Set<PersistentObject> getChangedObjects() {
		return new LinkedHashSet<>(changedObjects);
	}

	public synchronized void fullTextSearchableChanged(FullTextSearchable searchable) {
		changedSearchables.add(searchable);
	}

	public DatabaseTransactionHandler getDatabaseTransactionHandler() {
		return new DatabaseTransactionHandler();
	}

	public static class DatabaseTransactionHandler {

		public void setNewLNID(int lnid) {
			DefaultPersistentObject.setNewLNID(lnid);
		}
	}
}
