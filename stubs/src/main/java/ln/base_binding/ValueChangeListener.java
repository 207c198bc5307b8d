// Stand-in for the maker's library ln.base_binding: told when an observed value changes (source, old value, new value).
package ln.base_binding;

@FunctionalInterface
public interface ValueChangeListener {

	void valueChanged(Object source, Object oldValue, Object newValue);
}
