// Stand-in for the maker's library ln.base_util: an object that stands for another one, which it hands out on request.
package ln.base_util;

public interface Castable<T> {

	/** The object this one stands for; by default itself. */
	@SuppressWarnings("unchecked")
	default T getCastedInstance() {
		return (T) this;
	}
}
