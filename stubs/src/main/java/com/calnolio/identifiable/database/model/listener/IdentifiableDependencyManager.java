// Stand-in for the maker's library com.calnolio.identifiable: knows which listeners watch which subjects and which property listeners watch which keys; tells them of deletions and changes.
package com.calnolio.identifiable.database.model.listener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.imdb.DatabaseAccess;

public class IdentifiableDependencyManager {

	private static final IdentifiableDependencyManager GLOBAL = new IdentifiableDependencyManager();
	private static final ThreadLocal<IdentifiableDependencyManager> CURRENT = new ThreadLocal<>();

	private final Map<Object, Set<PersistentListener>> listenersBySubject = new LinkedHashMap<>();
	private final Map<Object, Set<PersistentPropertyChangeListener>> propertyListeners = new LinkedHashMap<>();

	/** The manager of this thread's access, or the shared one. */
	public static IdentifiableDependencyManager current() {
		IdentifiableDependencyManager manager = CURRENT.get();
		return manager != null ? manager : GLOBAL;
	}

	public static void init(DatabaseAccess<?> access) {
		CURRENT.set(new IdentifiableDependencyManager());
	}

	public static void destroy() {
		CURRENT.remove();
	}

	public synchronized void listenerModified(PersistentListener listener) {
		listenersBySubject.values().forEach(set -> set.remove(listener));
		ListenerRegistrationHelper helper = new ListenerRegistrationHelper(listener);
		listener.register(helper);
		for (Object subject : helper.getSubjects()) {
			listenersBySubject.computeIfAbsent(subject, k -> new LinkedHashSet<>()).add(listener);
		}
	}

	/** Forgets the listener: it watches no subject any more. */
	public synchronized void listenerKilled(PersistentListener listener) {
		listenersBySubject.values().forEach(set -> set.remove(listener));
	}

	public synchronized void subjectKilled(PersistentListenerSubject subject) {
		Set<PersistentListener> listeners = listenersBySubject.remove(subject);
		if (listeners != null) {
			for (PersistentListener listener : new ArrayList<>(listeners)) {
				listener.subjectKilled(subject);
			}
		}
	}

	public synchronized void addPropertyChangeListener(Object key, PersistentPropertyChangeListener listener) {
		propertyListeners.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(listener);
	}

	public synchronized void removePropertyChangeListener(Object key, PersistentPropertyChangeListener listener) {
		Set<PersistentPropertyChangeListener> set = propertyListeners.get(key);
		if (set != null) {
			set.remove(listener);
		}
	}

	public void firePropertyChange(Object origin, PropertyChangeEvent event) {
		List<PersistentPropertyChangeListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<>(propertyListeners.getOrDefault(origin, Set.of()));
		}
		for (PersistentPropertyChangeListener listener : listeners) {
			listener.propertyChange(origin instanceof PersistentNotificationKey ? (PersistentNotificationKey) origin : null, event);
		}
	}
}
