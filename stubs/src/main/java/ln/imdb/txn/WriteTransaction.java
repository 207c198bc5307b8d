// Stand-in for the maker's library ln.imdb: a transaction that may change objects; runs alone on its database.
package ln.imdb.txn;

import ln.imdb.ModuleIMDB;

public class WriteTransaction extends Transaction {

	public enum ExecutionPriority {
		LOW, NORMAL, HIGH
	}

	public WriteTransaction(ModuleIMDB imdb, String name) {
		super(imdb, name);
	}

	/** The write transaction of the calling thread, or null. */
	public static WriteTransaction current() {
		Transaction txn = getNullableCurrent();
		return txn instanceof WriteTransaction ? (WriteTransaction) txn : null;
	}
}
