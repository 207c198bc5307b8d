// Stand-in for the maker's library ln.base_binding: an object property holding its value.
package ln.base_binding.object;

import java.util.Objects;

import ln.base_binding.AbstractObservable;

public class SimpleObjectProperty<T> extends AbstractObservable<T> implements ObjectProperty<T> {

	private T value;

	public SimpleObjectProperty(T value) {
		this.value = value;
	}

	@Override
	public synchronized T get() {
		return value;
	}

	@Override
	public void set(T newValue) {
		T old;
		synchronized (this) {
			old = value;
			value = newValue;
		}
		if (!Objects.equals(old, newValue)) {
			valueSet(old, newValue);
			fireValueChanged(old, newValue);
		}
	}

	/** Called when the value has changed, before the listeners hear of it. */
	protected void valueSet(T oldValue, T newValue) {
	}
}
