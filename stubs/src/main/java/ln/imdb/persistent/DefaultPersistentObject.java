// Stand-in for the maker's library ln.imdb: base of the objects held in memory by the database; fields reached by index.
package ln.imdb.persistent;

import java.util.concurrent.atomic.AtomicInteger;

import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

public abstract class DefaultPersistentObject implements PersistentObject {

	private static final AtomicInteger NEXT_LNID = new AtomicInteger(Transaction.getFirstLnid());

	private final int lnid;

	protected DefaultPersistentObject() {
		lnid = NEXT_LNID.incrementAndGet();
		Transaction txn = Transaction.getNullableCurrent();
		if (txn != null) {
			txn.objectCreated(this);
		}
	}

	protected DefaultPersistentObject(LogConstructorElement<?> element) {
		this();
	}

	protected DefaultPersistentObject(InstanceConstructorElement<?> element) {
		this();
	}

	/** Raises the counter so the next object gets an LNID above the given one. */
	public static void setNewLNID(int lnid) {
		NEXT_LNID.accumulateAndGet(lnid, Math::max);
	}

	@Override
	public int _ln_getLNID() {
		return lnid;
	}

	protected ChangeManager _ln_getChangeManager(Transaction txn) {
		return ChangeManager.INSTANCE;
	}

	@Override
	public int _ln_getFieldCount() {
		return 0;
	}

	@Override
	public Object _ln_getFieldValue(int index) {
		throw new IllegalStateException("wrong index: " + index);
	}

	@Override
	public void _ln_setFieldValue(int index, Object value) {
		throw new IllegalStateException("wrong index: " + index);
	}

	@Override
	public String _ln_getFieldName(int index) {
		throw new IllegalStateException("wrong index: " + index);
	}

	@Override
	public boolean _ln_isSwappedField(int index) {
		throw new IllegalStateException("wrong index: " + index);
	}
}
