// Stand-in for the maker's library ln.imdb: marks an object that may only be written through its own methods.
package ln.imdb.veto;

public interface RestrictedWriteAccess {
}
