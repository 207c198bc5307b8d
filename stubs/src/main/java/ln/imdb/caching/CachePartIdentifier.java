// Stand-in for the maker's library ln.imdb: an object that a cache key depends on.
package ln.imdb.caching;

public interface CachePartIdentifier {
}
