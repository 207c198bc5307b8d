// Stand-in for the maker's library ln.ui_x: a dialog result holding values under keys.
package ln.ui_x.dialog.result;

import java.util.HashMap;
import java.util.Map;

public class ResultMap<K> extends DialogResult {

	private final Map<K, Object> values = new HashMap<>();

	protected ResultMap() {
		this(false);
	}

	public ResultMap(boolean dialogCanceled) {
		super(dialogCanceled);
	}

	public void set(K key, Object value) {
		values.put(key, value);
	}

	@Override
	protected Object value(Object key) {
		return values.get(key);
	}

	public boolean containsKey(K key) {
		return values.containsKey(key);
	}
}
