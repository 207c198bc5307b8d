// Stand-in for the maker's library ln.imdb: the key (name) of a database.
package ln.imdb.string;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.text.Name;

public final class ModelKey implements Serializable, Comparable<ModelKey> {

	private static final long serialVersionUID = 1L;

	private final String key;

	public ModelKey(String key) throws WrongCharacterException {
		ValidString.check(key);
		this.key = key;
	}

	public ModelKey(Name name) {
		this.key = name.stringValue();
	}

	public static String makeValid(String value) {
		return ValidString.makeValid(value);
	}

	/** The key this one was derived from; keys made here are not derived, so it is the key itself. */
	public ModelKey getOriginalModelKey() {
		return this;
	}

	public Name getName() {
		return Name.valueOf(key);
	}

	/** Joins the keys into one string, separated by ','. */
	public static String toPersistent(ModelKey... keys) {
		StringBuilder result = new StringBuilder();
		for (ModelKey modelKey : keys) {
			if (result.length() > 0) {
				result.append(',');
			}
			result.append(modelKey.key);
		}
		return result.toString();
	}

	public static ModelKey[] fromPersistent(String value) {
		List<ModelKey> keys = new ArrayList<>();
		if (value != null) {
			for (String part : value.split(",")) {
				if (!part.isEmpty()) {
					keys.add(new ModelKey(Name.valueOf(part)));
				}
			}
		}
		return keys.toArray(new ModelKey[0]);
	}

	@Override
	public int compareTo(ModelKey other) {
		return key.compareTo(other.key);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ModelKey && key.equals(((ModelKey) obj).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}
}
