// Stand-in for the maker's library com.calnolio.base: a set that can be written (a beamable value).
package com.calnolio.base.collection.set;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.LinkedHashSet;
import java.util.Set;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;

public final class WSet<T> implements Iterable<T>, Beamable {

	@SuppressWarnings("rawtypes")
	public static final BeamInfo<WSet> BEAM_INFO = BeamInfo.of(WSet.class, 1, 102);

	private final Set<T> values = new LinkedHashSet<>();

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	public static <T> WSet<T> of() {
		return new WSet<>();
	}

	private final List<Consumer<SetChangeEvent<T>>> willChange = new CopyOnWriteArrayList<>();

	public boolean inject(T value) {
		if (values.contains(value)) {
			return false;
		}
		SetChangeEvent<T> event = new SetChangeEvent<>(Collections.singleton(value), Collections.emptySet());
		willChange.forEach(l -> l.accept(event));
		return values.add(value);
	}

	@SuppressWarnings("unchecked")
	public boolean remove(Object value) {
		if (!values.contains(value)) {
			return false;
		}
		SetChangeEvent<T> event = new SetChangeEvent<>(Collections.emptySet(), Collections.singleton((T) value));
		willChange.forEach(l -> l.accept(event));
		return values.remove(value);
	}

	/** Called before each change of the set. */
	public void onSetWillChange(Consumer<SetChangeEvent<T>> listener) {
		willChange.add(listener);
	}

	public void offSetWillChange(Consumer<SetChangeEvent<T>> listener) {
		willChange.remove(listener);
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
