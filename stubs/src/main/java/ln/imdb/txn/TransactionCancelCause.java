// Stand-in for the maker's library ln.imdb: why a transaction was cancelled.
package ln.imdb.txn;

public enum TransactionCancelCause {
	OTHER, CANCELLED_AUTOMATICALLY, CANCELLED_TO_RESCHEDULE, CANCELLED_NO_RESCHEDULE_INTENDED, CANCELLED_BY_USER, CANCELLED_DUE_TO_OPTIMIZE, CANCELLED_DUE_TO_RELEASE
}
