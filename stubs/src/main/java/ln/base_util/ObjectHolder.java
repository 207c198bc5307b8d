// Stand-in for the maker's library ln.base_util: holds one object that can be changed (for lambdas and callbacks).
package ln.base_util;

public class ObjectHolder<T> {

	private T object;

	public ObjectHolder() {
	}

	public ObjectHolder(T object) {
		this.object = object;
	}

	public T get() {
		return object;
	}

	public void set(T object) {
		this.object = object;
	}

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}
}
