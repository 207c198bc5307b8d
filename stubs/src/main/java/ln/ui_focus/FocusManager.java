// Stand-in for the maker's library ln.ui_focus: keeps which node of a window owns the focus.
package ln.ui_focus;

import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;

public class FocusManager<T>  {

	private final ObjectProperty<T> focusOwner = new SimpleObjectProperty<>(null);

	public ObjectProperty<T> propFocusOwner() {
		return focusOwner;
	}
}
