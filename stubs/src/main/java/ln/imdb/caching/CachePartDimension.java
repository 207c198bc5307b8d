// Stand-in for the maker's library ln.imdb: one position in the identifier path of a cache key.
package ln.imdb.caching;

public abstract class CachePartDimension<T extends CachePartIdentifier> {
}
