// Stand-in for the maker's library ln.imdb: a byte array kept by the database; an aborted transaction restores it.
package ln.imdb.persistent.collections;

public class PersistentByteArray implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] array;

	public PersistentByteArray() {
		this(new byte[0], false);
	}

	public PersistentByteArray(byte[] array, boolean copy) {
		setArray(array, copy);
	}

	/** The bytes, as a copy if asked. */
	public synchronized byte[] getArray(boolean copy) {
		return copy && array != null ? array.clone() : array;
	}

	public synchronized void setArray(byte[] array, boolean copy) {
		byte[] old = this.array;
		ln.imdb.txn.Transaction.beforeCurrentWrite(this, "array", () -> () -> this.array = old);
		this.array = copy && array != null ? array.clone() : array;
	}
}
