// Stand-in for the maker's library ln.base_binding: a not-null property holding its value.
package ln.base_binding.notnull;

import java.util.Objects;

import ln.base_binding.AbstractObservable;

public class SimpleNotNullProperty<T> extends AbstractObservable<T> implements NotNullProperty<T> {

	private T value;

	public SimpleNotNullProperty(T value) {
		this.value = Objects.requireNonNull(value);
	}

	@Override
	public synchronized T get() {
		return value;
	}

	@Override
	public void set(T newValue) {
		Objects.requireNonNull(newValue);
		T old;
		synchronized (this) {
			old = value;
			value = newValue;
		}
		if (!old.equals(newValue)) {
			fireValueChanged(old, newValue);
		}
	}
}
