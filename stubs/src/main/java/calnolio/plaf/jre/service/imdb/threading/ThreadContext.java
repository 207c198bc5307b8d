// Stand-in for the maker's library calnolio.plaf.jre.service.imdb.threading: the database transaction a thread works in, captured and put back.
package calnolio.plaf.jre.service.imdb.threading;

import ln.imdb.txn.Transaction;

public class ThreadContext  {

	private final Transaction transaction;

	private ThreadContext(Transaction transaction) {
		this.transaction = transaction;
	}

	/** The context of the calling thread: its current transaction, if any. */
	public static ThreadContext fetchFromCurrentThread() {
		return new ThreadContext(Transaction.getNullableCurrent());
	}

	/** Drops the transactions registered on the calling thread since, and registers the captured one again. */
	public void restoreToCurrentThread() {
		Transaction current = Transaction.getNullableCurrent();
		while (current != null && current != transaction) {
			Transaction.deRegisterFromThread(current);
			current = Transaction.getNullableCurrent();
		}
		if (transaction != null && current == null) {
			Transaction.registerToThread(transaction);
		}
	}
}
