// Stand-in for the maker's library com.calnolio.identifiable: a persistent object that refers to subjects and must hear when one of them is deleted.
package com.calnolio.identifiable.database.model.listener;

import com.calnolio.identifiable.database.model.Identifiable;

public interface PersistentListener {

	/** Registers the subjects this listener refers to. */
	void register(ListenerRegistrationHelper helper);

	void subjectKilled(PersistentListenerSubject subject);

	/** Deletes the listener; by default it only stops listening. */
	default void kill() {
		fireListenerKilled();
	}

	/** Tells that the listener is deleted, so it is told of its subjects no more. */
	default void fireListenerKilled() {
		IdentifiableDependencyManager.current().listenerKilled(this);
	}

	/** Registers again after the listener's references changed. */
	default void fireListenerModified() {
		IdentifiableDependencyManager.current().listenerModified(this);
	}

	default boolean allowsWriteAccess() {
		return true;
	}

	default long getID() {
		return this instanceof Identifiable ? ((Identifiable) this).getObjectID() : System.identityHashCode(this);
	}
}
