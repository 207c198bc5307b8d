// Stand-in for the maker's library com.calnolio.base: a set that can be written (a beamable value).
package com.calnolio.base.collection.set;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import com.calnolio.base.scotty.BeamInfo;

public final class WSet<T> implements Iterable<T> {

	@SuppressWarnings("rawtypes")
	public static final BeamInfo<WSet> BEAM_INFO = BeamInfo.of(WSet.class, 1, 102);

	private final Set<T> values = new LinkedHashSet<>();

	public static <T> WSet<T> of() {
		return new WSet<>();
	}

	public boolean inject(T value) {
		return values.add(value);
	}

	public boolean remove(Object value) {
		return values.remove(value);
	}

	public boolean contains(Object value) {
		return values.contains(value);
	}

	public int size() {
		return values.size();
	}

	public Set<T> asJdkSet() {
		return values;
	}

	@Override
	public Iterator<T> iterator() {
		return values.iterator();
	}
}
