// Stand-in for the maker's library ln.base_util: an object that stands for another one, which it hands out on request.
package ln.base_util;

public interface Castable<T> {

	T getCastedInstance();
}
