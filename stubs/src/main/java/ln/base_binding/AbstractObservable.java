// Stand-in for the maker's library ln.base_binding: base of the observable values: keeps the change listeners and tells them.
package ln.base_binding;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractObservable<T> {

	private final List<ValueChangeListener> listeners = new CopyOnWriteArrayList<>();

	public void addValueChangeListener(ValueChangeListener listener) {
		listeners.add(listener);
	}

	public void removeValueChangeListener(ValueChangeListener listener) {
		listeners.remove(listener);
	}

	protected void fireValueChanged(T oldValue, T newValue) {
		for (ValueChangeListener l : listeners) {
			l.valueChanged(this, oldValue, newValue);
		}
	}
}
