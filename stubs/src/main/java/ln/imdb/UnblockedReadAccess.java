// Stand-in for the maker's library ln.imdb: a read access that also runs while the database is blocked.
package ln.imdb;

public abstract class UnblockedReadAccess<E> extends ReadAccess<E> {

	protected UnblockedReadAccess(String name) {
		super(name);
		enableUnblockedAccess();
	}
}
