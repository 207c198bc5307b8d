// Stand-in for the maker's library ln.imdb: told when a database starts running transactions or becomes idle.
package ln.imdb.txn;

import ln.imdb.DatabaseStates;
import ln.imdb.string.ModelKey;

public interface TransactionListener {

	void transactionStateChanged(ModelKey modelKey, DatabaseStates.DatabaseTransactionState oldState,
			DatabaseStates.DatabaseTransactionState newState);
}
