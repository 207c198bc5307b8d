// Stand-in for the maker's library ln.imdb: a database content read from snapshot files, before it becomes a database.
package ln.imdb.snapshot.api;

public class Snapshot {

	private Object root;

	public Snapshot(Object root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	public void setRoot(Object root) {
		this.root = root;
	}
}
