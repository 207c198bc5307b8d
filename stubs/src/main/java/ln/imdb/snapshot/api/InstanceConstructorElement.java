// Stand-in for the maker's library ln.imdb: the argument of the constructor that rebuilds an object from a snapshot.
package ln.imdb.snapshot.api;

public class InstanceConstructorElement<T> {
}
