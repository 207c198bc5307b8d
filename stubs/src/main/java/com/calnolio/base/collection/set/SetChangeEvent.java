// Stand-in for the maker's library com.calnolio.base: the coming change of a set: the elements added and removed.
package com.calnolio.base.collection.set;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class SetChangeEvent<T> {

	private final Set<T> newElements;
	private final Set<T> removedElements;

	public SetChangeEvent(Set<T> newElements, Set<T> removedElements) {
		this.newElements = Collections.unmodifiableSet(new LinkedHashSet<>(newElements));
		this.removedElements = Collections.unmodifiableSet(new LinkedHashSet<>(removedElements));
	}

	public Set<T> newElements() {
		return newElements;
	}

	public Set<T> removedElements() {
		return removedElements;
	}
}
