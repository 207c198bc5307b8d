// Stand-in for the maker's library ln.imdb: reads and writes the fields of a persistent object for a transaction.
package ln.imdb.persistent;

import ln.imdb.txn.Transaction;

public class ChangeManager {

	static final ChangeManager INSTANCE = new ChangeManager();

	/** A cancelled transaction fails at its next field access. */
	public Object getFieldValue(PersistentObject object, int index, Transaction txn) {
		if (txn != null) {
			txn.checkCanceled();
		}
		synchronized (object) {
			return object._ln_getFieldValue(index);
		}
	}

	public void setFieldValue(PersistentObject object, int index, Object value, Transaction txn) {
		if (txn != null) {
			txn.checkCanceled();
		}
		synchronized (object) {
			object._ln_setFieldValue(index, value);
		}
		if (txn != null) {
			txn.objectChanged(object);
		}
	}
}
