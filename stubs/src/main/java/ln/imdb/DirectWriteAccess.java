// Stand-in for the maker's library ln.imdb: a write access run at once on the calling thread.
package ln.imdb;

public abstract class DirectWriteAccess<E> extends WriteAccess<E> {

	protected DirectWriteAccess(String name) {
		super(name);
	}
}
