// Stand-in for the maker's library ln.application: names an entry of an application cache by the class that owns it.
package ln.application.cache;

import java.util.Objects;

public final class CacheID<T> {

	private final Class<T> ownerClass;

	public CacheID(Class<T> ownerClass) {
		this.ownerClass = ownerClass;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CacheID && ((CacheID<?>) o).ownerClass == ownerClass;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(ownerClass);
	}

	@Override
	public String toString() {
		return ownerClass.getName();
	}
}
