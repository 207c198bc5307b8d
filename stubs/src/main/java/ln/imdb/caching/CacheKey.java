// Stand-in for the maker's library ln.imdb: the key of a transient cache entry and the objects it depends on.
package ln.imdb.caching;

import java.util.List;

public interface CacheKey {

	CacheKey cloneKey();

	/** Adds one identifier per dimension, in the order of getCachePartDimensions. */
	void fillCachePartIdentifierPath(List<CachePartIdentifier> path);

	List<CachePartDimension> getCachePartDimensions();
}
