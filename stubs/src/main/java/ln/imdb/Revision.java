// Stand-in for the maker's library ln.imdb: the number of the database state a transaction sees.
package ln.imdb;

public class Revision {

	private final int revisionID;

	public Revision(int revisionID) {
		this.revisionID = revisionID;
	}

	public int getRevisionID() {
		return revisionID;
	}

	@Override
	public String toString() {
		return String.valueOf(revisionID);
	}
}
