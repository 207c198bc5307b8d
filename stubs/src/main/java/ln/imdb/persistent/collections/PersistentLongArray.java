// Stand-in for the maker's library ln.imdb: a long array kept by the database.
package ln.imdb.persistent.collections;

public class PersistentLongArray implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long[] array = new long[0];

	public synchronized long[] getArray() {
		return array;
	}

	public synchronized void setArray(long[] array) {
		this.array = array;
	}
}
