// Stand-in for the maker's library ln.base_binding: a value (may be null) that can be read and observed.
package ln.base_binding.object;

import ln.base_binding.ValueChangeListener;

public interface ObservableObject<T> {

	T get();

	void addValueChangeListener(ValueChangeListener listener);

	void removeValueChangeListener(ValueChangeListener listener);
}
