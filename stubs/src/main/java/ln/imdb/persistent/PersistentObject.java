// Stand-in for the maker's library ln.imdb: an object held by the in-memory database, its fields reached by index.
package ln.imdb.persistent;

import java.util.Iterator;

import ln.imdb.txn.Transaction;

public interface PersistentObject {

	int _ln_getLNID();

	int _ln_getFieldCount();

	Object _ln_getFieldValue(int index);

	void _ln_setFieldValue(int index, Object value);

	String _ln_getFieldName(int index);

	boolean _ln_isSwappedField(int index);

	default Iterator<Object> _ln_getMemberIterator(Transaction txn, boolean withSwapped) {
		java.util.List<Object> members = new java.util.ArrayList<>();
		for (int i = 0; i < _ln_getFieldCount(); i++) {
			if (!_ln_isSwappedField(i)) {
				members.add(_ln_getFieldValue(i));
			} else if (withSwapped) {
				members.add(txn.readSwapData(this, i));
			}
		}
		return members.iterator();
	}
}
