// Stand-in for the maker's library ln.imdb: thrown when a running transaction was cancelled.
package ln.imdb.txn;

import java.util.Optional;

import ln.base_data.Data;

/**
 * Keeps the cancel cause; getCancelCause gives an empty Optional when null.
 */
public class TransactionCanceledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final TransactionCancelCause cancelCause;

	public TransactionCanceledException(String message, TransactionCancelCause cancelCause) {
		super(message);
		this.cancelCause = cancelCause;
	}

	public TransactionCanceledException(Data message, TransactionCancelCause cancelCause) {
		this(String.valueOf(message), cancelCause);
	}

	public Optional<TransactionCancelCause> getCancelCause() {
		return Optional.ofNullable(cancelCause);
	}
}
