// Stand-in for the maker's library ln.base_data: holds one Data value that can be changed.
package ln.base_data;

import java.io.Serializable;

public class DataContainer<T> implements Serializable {

	private T value;

	public DataContainer(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
