// Stand-in for the maker's library ln.base_binding: a value (may be null) that can be read, set and observed.
package ln.base_binding.object;

public interface ObjectProperty<T> extends ObservableObject<T> {

	void set(T value);
}
