// Stand-in for the maker's library com.calnolio.identifiable: collects the subjects that one listener registers for.
package com.calnolio.identifiable.database.model.listener;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ListenerRegistrationHelper {

	private final PersistentListener listener;
	private final Set<Object> subjects = new LinkedHashSet<>();

	public ListenerRegistrationHelper(PersistentListener listener) {
		this.listener = listener;
	}

	public void register(Object subject) {
		if (subject != null) {
			subjects.add(subject);
		}
	}

	public void registerAll(Collection<?> subjects) {
		if (subjects != null) {
			subjects.forEach(this::register);
		}
	}

	public Set<Object> getSubjects() {
		return subjects;
	}
}
