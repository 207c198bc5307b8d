// Stand-in for the maker's library ln.imdb: a unique index of the objects added to it, each found by every value of its map fields.
package ln.imdb.persistent.indices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ln.imdb.persistent.PersistentObject;

public class MultiValueMapBasedUniqueSingleKeyIndex<K, V> extends UniqueSingleKeyIndex<K, V> {

	public MultiValueMapBasedUniqueSingleKeyIndex() {
		super(null, null);
	}

	@Override
	protected Collection<?> keysOf(Object element) {
		List<Object> keys = new ArrayList<>();
		if (element instanceof PersistentObject) {
			PersistentObject object = (PersistentObject) element;
			for (int i = 0; i < object._ln_getFieldCount(); i++) {
				if (!object._ln_isSwappedField(i) && object._ln_getFieldValue(i) instanceof Map) {
					keys.addAll(((Map<?, ?>) object._ln_getFieldValue(i)).values());
				}
			}
		}
		return keys;
	}
}
