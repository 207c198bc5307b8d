// Stand-in for the maker's library ln.base_binding: a double that can be read, set and observed.
package ln.base_binding.float64;

public interface DoubleProperty extends ObservableDouble {

	void set(double value);
}
