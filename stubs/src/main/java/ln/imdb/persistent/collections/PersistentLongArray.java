// Stand-in for the maker's library ln.imdb: a long array kept by the database; an aborted transaction restores it.
package ln.imdb.persistent.collections;

public class PersistentLongArray implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long[] array = new long[0];

	public synchronized long[] getArray() {
		return array;
	}

	public synchronized void setArray(long[] array) {
		long[] old = this.array;
		ln.imdb.txn.Transaction.beforeCurrentWrite(this, "array", () -> () -> this.array = old);
		this.array = array;
	}
}
