// Stand-in for the maker's library ln.base_binding: a boolean that can be read, set and observed.
package ln.base_binding.bool;

import ln.base_binding.AbstractObservable;

public class W_ObservableBoolean extends AbstractObservable<Boolean> implements R_ObservableBoolean {

	private boolean value;

	protected W_ObservableBoolean(boolean value) {
		this.value = value;
	}

	public static W_ObservableBoolean of(boolean value) {
		return new W_ObservableBoolean(value);
	}

	@Override
	public synchronized boolean isTrue() {
		return value;
	}

	public void set(boolean newValue) {
		boolean old;
		synchronized (this) {
			old = value;
			value = newValue;
		}
		if (old != newValue) {
			fireValueChanged(old, newValue);
		}
	}
}
