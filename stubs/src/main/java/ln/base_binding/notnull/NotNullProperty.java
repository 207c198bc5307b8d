// Stand-in for the maker's library ln.base_binding: a value (never null) that can be read, set and observed.
package ln.base_binding.notnull;

public interface NotNullProperty<T> extends ObservableNotNull<T> {

	void set(T value);
}
