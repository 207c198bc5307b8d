// Stand-in for the maker's library ln.base_binding: a value (never null) that can be read and observed.
package ln.base_binding.notnull;

import ln.base_binding.ValueChangeListener;

public interface ObservableNotNull<T> {

	T get();

	void addValueChangeListener(ValueChangeListener listener);

	void removeValueChangeListener(ValueChangeListener listener);
}
