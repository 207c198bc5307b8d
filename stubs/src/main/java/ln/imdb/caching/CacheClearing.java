// Stand-in for the maker's library ln.imdb: names the entries to drop: those depending on given objects in one dimension.
package ln.imdb.caching;

import java.util.Collection;
import java.util.List;

public class CacheClearing {

	private final CachePartDimension<?> dimension;
	private final Collection<? extends CachePartIdentifier> identifiers;

	public <T extends CachePartIdentifier> CacheClearing(CachePartDimension<T> dimension, Collection<? extends T> identifiers) {
		this.dimension = dimension;
		this.identifiers = identifiers;
	}

	boolean matches(CacheKey key, List<CachePartIdentifier> path) {
		int position = key.getCachePartDimensions().indexOf(dimension);
		return position >= 0 && position < path.size() && identifiers.contains(path.get(position));
	}
}
