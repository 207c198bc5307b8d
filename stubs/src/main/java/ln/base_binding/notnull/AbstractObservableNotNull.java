// Stand-in for the maker's library ln.base_binding: a not-null value computed on demand; marking it invalid makes the next read compute it anew.
package ln.base_binding.notnull;

import ln.base_binding.AbstractObservable;

public abstract class AbstractObservableNotNull<T> extends AbstractObservable<T> implements ObservableNotNull<T> {

	private T value;
	private boolean valid;

	@Override
	public T get() {
		T old;
		T now;
		synchronized (this) {
			if (valid) {
				return value;
			}
			old = value;
			value = validateValue();
			valid = true;
			now = value;
		}
		if (old != null && !old.equals(now)) {
			fireValueChanged(old, now);
		}
		return now;
	}

	/** Forgets the value; listeners hear of the change when it is next read. */
	protected void markInvalid() {
		synchronized (this) {
			valid = false;
		}
	}

	protected abstract T validateValue();
}
