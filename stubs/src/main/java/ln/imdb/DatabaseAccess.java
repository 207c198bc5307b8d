// Stand-in for the maker's library ln.imdb: one unit of work on a database, run by its executor inside a transaction.
package ln.imdb;

import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;

public abstract class DatabaseAccess<E> {

	private static final ThreadLocal<Deque<DatabaseAccess<?>>> CURRENT = ThreadLocal.withInitial(ConcurrentLinkedDeque::new);
	private static final Map<Thread, DatabaseAccess<?>> BY_THREAD = new ConcurrentHashMap<>();

	/** A piece of work without result. */
	public interface Executable {

		void execute() throws Exception;
	}

	/** Figures about the transaction of an access. */
	public static class TxnMetaData {

		private final int txnID;
		private final int baseRevision;

		public TxnMetaData(int txnID, int baseRevision) {
			this.txnID = txnID;
			this.baseRevision = baseRevision;
		}

		public int getTxnID() {
			return txnID;
		}

		public int getBaseRevision() {
			return baseRevision;
		}
	}

	/** Figures about what the transaction of an access changed. */
	public static class TxnLogData {

		private final int changedObjectsCount;
		private final int createObjectsCount;
		private final int lastLnId;

		public TxnLogData(int changedObjectsCount, int createObjectsCount) {
			this(changedObjectsCount, createObjectsCount, Integer.MIN_VALUE);
		}

		public TxnLogData(int changedObjectsCount, int createObjectsCount, int lastLnId) {
			this.changedObjectsCount = changedObjectsCount;
			this.createObjectsCount = createObjectsCount;
			this.lastLnId = lastLnId;
		}

		/** The highest LNID handed out by the transaction; Integer.MIN_VALUE if it created no object. */
		public int getLastLnId() {
			return lastLnId;
		}

		public int getChangedObjectsCount() {
			return changedObjectsCount;
		}

		public int getCreateObjectsCount() {
			return createObjectsCount;
		}
	}

	private final String name;
	private E result;
	private ModuleIMDB imdb;
	private Transaction txn;
	private boolean newCreated;
	private boolean unblocked;
	private TxnMetaData txnMetaData;
	private TxnLogData txnLogData;
	private WriteRevisionStatistic writeRevisionStatistic;
	private final Map<String, PostDatabaseAccessRunner> postRunners = new LinkedHashMap<>();
	private final Map<String, ScheduledPostDatabaseAccessRunner> scheduledPostRunners = new LinkedHashMap<>();

	protected DatabaseAccess(String name) {
		this.name = name;
	}

	protected abstract void execute() throws Exception;

	public static DatabaseAccess<?> current() {
		DatabaseAccess<?> access = getNullableCurrent();
		if (access == null) {
			throw new IllegalStateException("no database access on thread " + Thread.currentThread().getName());
		}
		return access;
	}

	public static DatabaseAccess<?> getNullableCurrent() {
		return CURRENT.get().peek();
	}

	public static Optional<DatabaseAccess<?>> get(Thread thread) {
		return Optional.ofNullable(BY_THREAD.get(thread));
	}

	public static boolean isInProgress() {
		return getNullableCurrent() != null;
	}

	/** Called by the executor around execute(). */
	void begin(ModuleIMDB imdb, Transaction txn) {
		this.imdb = imdb;
		this.txn = txn;
		CURRENT.get().push(this);
		BY_THREAD.put(Thread.currentThread(), this);
	}

	void end() {
		CURRENT.get().remove(this);
		DatabaseAccess<?> outer = CURRENT.get().peek();
		if (outer != null) {
			BY_THREAD.put(Thread.currentThread(), outer);
		} else {
			BY_THREAD.remove(Thread.currentThread());
		}
		txnLogData = new TxnLogData(txn.getChangedObjects().size(), txn.getCreatedObjectCount(), txn.getLastCreatedLNID());
	}

	void run() throws Exception {
		txnMetaData = new TxnMetaData((int) txn.getId(), txn.getRevision().getRevisionID());
		execute();
	}

	public String getName() {
		return name;
	}

	public void setResult(E result) {
		this.result = result;
	}

	public E getResult() {
		return result;
	}

	public Transaction getTxn() {
		return txn;
	}

	public ModuleIMDB getIMDB() {
		return imdb;
	}

	public ModelKey getModelKey() {
		return imdb.getModelKey();
	}

	public Object getRoot() {
		return imdb.getRoot();
	}

	public boolean isNewCreated() {
		return newCreated;
	}

	/** Whether the object was created in the transaction of this access. */
	public boolean isNewCreated(Object object) {
		Transaction t = txn != null ? txn : Transaction.getNullableCurrent();
		return t != null && t.isCreated(object);
	}

	/** Called when the database to run on is not loaded; the default leaves it so. */
	public void handleUnloadedIMDB(ModuleIMDB imdb) throws DatabaseException, TimeoutException {
	}

	/** Whether the transaction of this access is among the first to be cancelled when others wait for the database. */
	public boolean isPreferredCanceled() {
		return false;
	}

	/** Lets the access run while the database is blocked. */
	public DatabaseAccess<E> enableUnblockedAccess() {
		unblocked = true;
		return this;
	}

	boolean isUnblocked() {
		return unblocked;
	}

	public TxnMetaData getTransactionMetaData() {
		return txnMetaData;
	}

	public TxnLogData getTransactionLogData() {
		return txnLogData;
	}

	/** How long writing the revision of this access took; null for accesses that wrote none. */
	public WriteRevisionStatistic getWriteRevisionStatistic() {
		return writeRevisionStatistic;
	}

	void setWriteRevisionStatistic(WriteRevisionStatistic writeRevisionStatistic) {
		this.writeRevisionStatistic = writeRevisionStatistic;
	}

	public void addPostDatabaseAccessRunner(String key, PostDatabaseAccessRunner runner) {
		postRunners.put(key, runner);
	}

	public PostDatabaseAccessRunner getPostDatabaseAccessRunner(String key) {
		return postRunners.get(key);
	}

	public void addScheduledPostDatabaseAccessRunner(String key, ScheduledPostDatabaseAccessRunner runner) {
		scheduledPostRunners.put(key, runner);
	}

	public ScheduledPostDatabaseAccessRunner getScheduledPostDatabaseAccessRunner(String key) {
		return scheduledPostRunners.get(key);
	}

	/** Runs the post runners after the access has ended; its transaction is still the thread's current one. */
	void runPostRunners() {
		boolean register = txn != null && Transaction.getNullableCurrent() == null;
		if (register) {
			Transaction.registerToThread(txn);
		}
		try {
			runPostRunnersInTransaction();
		} finally {
			if (register) {
				Transaction.deRegisterFromThread(txn);
			}
		}
	}

	private void runPostRunnersInTransaction() {
		for (PostDatabaseAccessRunner runner : postRunners.values()) {
			runner.run();
		}
		postRunners.clear();
		if (!scheduledPostRunners.isEmpty()) {
			ScheduledDatabaseAccessRunnerExecutionContext context = new ScheduledDatabaseAccessRunnerExecutionContext(imdb);
			for (ScheduledPostDatabaseAccessRunner runner : scheduledPostRunners.values()) {
				runner.run(context);
			}
			scheduledPostRunners.clear();
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + name + "]";
	}
}
