// Stand-in for the maker's library ln.imdb: a transaction that only reads.
package ln.imdb.txn;

import ln.imdb.ModuleIMDB;

public class ReadTransaction extends Transaction {

	public ReadTransaction(ModuleIMDB imdb, String name) {
		super(imdb, name);
	}

	/** A read transaction on the calling thread that takes no lock; end it with deRegisterFromThread. */
	public static ReadTransaction createAndRegisterReadTransaction(ModuleIMDB imdb, String name) {
		ReadTransaction txn = new ReadTransaction(imdb, name);
		registerToThread(txn);
		return txn;
	}
}
