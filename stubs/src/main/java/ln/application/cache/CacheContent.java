// Stand-in for the maker's library ln.application: the content of one entry of an application cache, which can be emptied.
package ln.application.cache;

public interface CacheContent {

	int size();

	void clear();
}
