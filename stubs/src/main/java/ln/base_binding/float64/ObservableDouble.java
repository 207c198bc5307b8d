// Stand-in for the maker's library ln.base_binding: a double that can be read and observed.
package ln.base_binding.float64;

import ln.base_binding.ValueChangeListener;

public interface ObservableDouble {

	double get();

	void addValueChangeListener(ValueChangeListener listener);

	void removeValueChangeListener(ValueChangeListener listener);
}
