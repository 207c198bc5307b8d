// Stand-in for the maker's library ln.base_binding: an object property that calls changed(old, new) on each change.
package ln.base_binding.object;

public abstract class ChangeAwareObjectProperty<T> extends SimpleObjectProperty<T> {

	public ChangeAwareObjectProperty(T value) {
		super(value);
	}

	@Override
	protected final void valueSet(T oldValue, T newValue) {
		changed(oldValue, newValue);
	}

	protected abstract void changed(T oldValue, T newValue);
}
