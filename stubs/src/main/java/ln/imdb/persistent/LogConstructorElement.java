// Stand-in for the maker's library ln.imdb: the argument of the constructor that rebuilds an object from the transaction log.
package ln.imdb.persistent;

public class LogConstructorElement<T> {
}
