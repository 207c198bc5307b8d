// Stand-in for the maker's library ln.imdb: a database access that only reads; many may run at once.
package ln.imdb;

import java.util.concurrent.Callable;

public abstract class ReadAccess<E> extends DatabaseAccess<E> {

	protected ReadAccess(String name) {
		super(name);
	}

	public static <E> ReadAccess<E> createReadAccess(String name, Callable<E> callable) {
		return new ReadAccess<E>(name) {
			@Override
			protected void execute() throws Exception {
				setResult(callable.call());
			}
		};
	}
}
