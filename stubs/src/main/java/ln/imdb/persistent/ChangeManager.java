// Stand-in for the maker's library ln.imdb: reads and writes the fields of a persistent object for a transaction, which restores them if it aborts.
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
			txn.beforeWrite(object, index, () -> {
				Object old = getFieldValue(object, index, null);
				return () -> {
					synchronized (object) {
						object._ln_setFieldValue(index, old);
					}
				};
			});
		}
		synchronized (object) {
			object._ln_setFieldValue(index, value);
		}
		if (txn != null) {
			txn.objectChanged(object);
		}
	}
}
