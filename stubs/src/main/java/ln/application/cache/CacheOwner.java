// Stand-in for the maker's library ln.application: an object that owns an entry of the application cache, found by its id.
package ln.application.cache;

import ln.application.Application;

public interface CacheOwner<C extends CacheContent> {

	CacheID getCacheID();

	/** Its content: from the application cache, else from the system cache. */
	@SuppressWarnings("unchecked")
	default C getCacheContent() {
		C content = Application.getApplicationCache().getCacheContent(getCacheID());
		return content != null ? content : (C) Application.getSystemCache().getCacheContent(getCacheID());
	}
}
