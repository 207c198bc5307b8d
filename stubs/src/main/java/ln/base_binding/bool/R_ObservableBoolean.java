// Stand-in for the maker's library ln.base_binding: a boolean that can be read and observed.
package ln.base_binding.bool;

import ln.base_binding.ValueChangeListener;

public interface R_ObservableBoolean {

	boolean isTrue();

	void addValueChangeListener(ValueChangeListener listener);

	void removeValueChangeListener(ValueChangeListener listener);
}
