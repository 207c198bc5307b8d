// Stand-in for the maker's library ln.imdb: what the transaction log tells about one logged transaction.
package ln.imdb.util;

import java.io.Serializable;

/**
 * Serializable record of one logged transaction's values, set once in the constructor and read
 * back through getters without checks.
 */
public class TransactionMetaData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final String name;
	private final String className;
	private final String transactionState;
	private final int revisionID;
	private final long startTime;
	private final long lastChangeTime;
	private final long sizeInTransactionFileInBytes;

	public TransactionMetaData(long id, String name, String className, String transactionState, int revisionID,
			long startTime, long lastChangeTime, long sizeInTransactionFileInBytes) {
		this.id = id;
		this.name = name;
		this.className = className;
		this.transactionState = transactionState;
		this.revisionID = revisionID;
		this.startTime = startTime;
		this.lastChangeTime = lastChangeTime;
		this.sizeInTransactionFileInBytes = sizeInTransactionFileInBytes;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public String getTransactionState() {
		return transactionState;
	}

	public int getRevisionID() {
		return revisionID;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getLastChangeTime() {
		return lastChangeTime;
	}

	public long getSizeInTransactionFileInBytes() {
		return sizeInTransactionFileInBytes;
	}
}
