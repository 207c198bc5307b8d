// Stand-in for the maker's library ln.application: names a component by its class; the key under which the application keeps it.
package ln.application;

import java.util.Objects;

public final class ApplicationComponentID<T> {

	private final Class<T> componentClass;

	private ApplicationComponentID(Class<T> componentClass) {
		this.componentClass = componentClass;
	}

	public static <T> ApplicationComponentID<T> createWithApplicationComponentClass(Class<T> componentClass) {
		return new ApplicationComponentID<>(componentClass);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ApplicationComponentID && ((ApplicationComponentID<?>) o).componentClass == componentClass;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(componentClass);
	}

	@Override
	public String toString() {
		return componentClass.getName();
	}
}
