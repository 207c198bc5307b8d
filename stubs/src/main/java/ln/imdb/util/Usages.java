// Stand-in for the maker's library ln.imdb: which objects of a database refer to a given object, and by which field.
package ln.imdb.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ln.imdb.DatabaseIteratorCallback;
import ln.imdb.ModuleIMDB;
import ln.imdb.persistent.PersistentObject;

/**
 * calculate records, as class#LNID.field, each unswapped field of any database object holding the
 * target by identity, directly or in a collection or map; toString lists them.
 */
public class Usages {

	private final PersistentObject target;
	private final List<String> usages = new ArrayList<>();

	private Usages(PersistentObject target) {
		this.target = target;
	}

	public static Usages calculate(ModuleIMDB imdb, PersistentObject target) {
		Usages result = new Usages(target);
		imdb.iteratePersistentObjects(new DatabaseIteratorCallback() {
			@Override
			public void handleObject(PersistentObject object) {
				for (int i = 0; i < object._ln_getFieldCount(); i++) {
					if (!object._ln_isSwappedField(i) && refersTo(object._ln_getFieldValue(i), target)) {
						result.usages.add(object.getClass().getName() + "#" + object._ln_getLNID() + "." + object._ln_getFieldName(i));
					}
				}
			}
		});
		return result;
	}

	private static boolean refersTo(Object value, Object target) {
		if (value == target) {
			return true;
		}
		if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				if (element == target) {
					return true;
				}
			}
		} else if (value instanceof Map) {
			return refersTo(((Map<?, ?>) value).keySet(), target) || refersTo(((Map<?, ?>) value).values(), target);
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		text.append(usages.size()).append(" usages of ").append(target.getClass().getName()).append('#').append(target._ln_getLNID());
		for (String usage : usages) {
			text.append('\n').append(usage);
		}
		return text.toString();
	}
}
