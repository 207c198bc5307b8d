// Stand-in for the maker's library com.calnolio.identifiable: takes the model events of a database; listeners for a class of objects get the events told under the key of that class (a folder tells its children's changes under its own key).
package com.calnolio.identifiable.database.model.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.ModelEvent;

public interface NotificationHandlerDelegate {

	void schedule(ModelEvent modelEvent);

	/** Listeners per class name (shared by all delegates of the process). */
	final class Listeners {

		static final Map<String, List<Consumer<ModelEvent>>> BY_CLASS = new ConcurrentHashMap<>();

		private Listeners() {
		}

		/** Hands the event to the listeners of the class that its notification key names. */
		public static void dispatch(ModelEvent event) {
			List<Consumer<ModelEvent>> listeners = event.getNotificationKey() instanceof ClassNotificationKey
					? BY_CLASS.get(((ClassNotificationKey) event.getNotificationKey()).getClassName()) : null;
			if (listeners != null) {
				listeners.forEach(l -> l.accept(event));
			}
		}
	}

	default boolean addUserChangeListener(ClassNotificationKey key, Consumer<ModelEvent> listener) {
		return Listeners.BY_CLASS.computeIfAbsent(key.getClassName(), k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	default boolean removeUserChangeListener(ClassNotificationKey key, Consumer<ModelEvent> listener) {
		List<Consumer<ModelEvent>> listeners = Listeners.BY_CLASS.get(key.getClassName());
		return listeners != null && listeners.remove(listener);
	}
}
