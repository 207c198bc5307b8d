// Stand-in for the maker's library ln.imdb: the object that owns a module database (its object id, 0 for none).
package ln.imdb;

public class OwnerInformation {

	public static final OwnerInformation EMPTY = new OwnerInformation(0);

	private final long objectID;

	public OwnerInformation(long objectID) {
		this.objectID = objectID;
	}

	public long getObjectID() {
		return objectID;
	}
}
