package com.calnolio.sarah.server.changeevent;

import com.calnolio.changeevent.server.ChangeEventReadWriteHandler;
import com.calnolio.changeevent.server.PersistentChangeEvent;
import com.calnolio.changeevent.server.PersistentChangeEventParameter;
import com.calnolio.changeevent.server.PersistentChangeEventReadWriteHandler;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;

import ln.imdb.DatabaseAccess;
import ln.imdb.PostDatabaseAccessRunner;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This {@link PostDatabaseAccessRunner} implementation batch inserts change events into model databases or global databases.
 */
public final class SystemChangeEventScheduler implements PostDatabaseAccessRunner {

	/**
	 * Returns a lazily initialized instance of this {@link PostDatabaseAccessRunner} that is registered
	 * at the current {@link DatabaseAccess}.
	 *
	 * @param handler is the change event handler that is used to store change events.
	 * @return the instance registered at the current database access.
	 */
	public static synchronized SystemChangeEventScheduler getInstance(@NotNull ChangeEventReadWriteHandler handler) {
		// There is one scheduler per DatabaseAccess, stored under the simple class name. The
		// handler is used only when this call creates the instance; later calls get the existing
		// instance with its first handler.
		SystemChangeEventScheduler instance = (SystemChangeEventScheduler) DatabaseAccess.current().
				getPostDatabaseAccessRunner(SystemChangeEventScheduler.class.getSimpleName());
		if (instance == null) {
			instance = new SystemChangeEventScheduler(handler);
			DatabaseAccess.current().
					addPostDatabaseAccessRunner(SystemChangeEventScheduler.class.getSimpleName(), instance);
		}
		return instance;
	}

	/*************************** Instance ***********************************************************************/

	private final Map<ModelKey, List<PersistentChangeEvent>> events = new HashMap<>();
	private final ChangeEventReadWriteHandler handler;

	/**
	 * Creates a new instance of this class. This constructor is private to ensure a
	 * lazy initialization via this class's static getInstance() method.
	 */
	private SystemChangeEventScheduler(ChangeEventReadWriteHandler handler) {
		this.handler = handler;
	}

	/**
	 * This method runs the batch insertion of collected change events.
	 */
	@Override
	@SneakyThrows
	public void run() {
		// Nothing was queued during this access, so no database is opened.
		if (events.isEmpty()) {
			return;
		}
		for (Map.Entry<ModelKey, List<PersistentChangeEvent>> entry : events.entrySet()) {
			// A null key means the global database. It is reached through the current
			// transaction's IMDB and written to the global change event table.
			if (entry.getKey() == null) {
				JDBCConnection targetConnection = handler.openChangeEventDatabase(Transaction.current().getIMDB(), ChangeEventReadWriteHandler.AccessType.WRITE);
				handler.writePersistentChangeEventsWithAutoincrementID(targetConnection, PersistentChangeEventReadWriteHandler.CHANGE_EVENT_TABLE_NAME, entry.getValue().iterator());
			} else {
				// Model databases use the DB-level table, and each model's connection is closed
				// after its batch.
				try (JDBCConnection targetConnection = handler.openChangeEventDatabase(entry.getKey(), ChangeEventReadWriteHandler.AccessType.WRITE)) {
					handler.writePersistentChangeEventsWithAutoincrementID(targetConnection, PersistentChangeEventReadWriteHandler.DB_LEVEL_CHANGE_EVENT_TABLE_NAME, entry.getValue().iterator());
				}
			}
		}
	}

	/**
	 * This method adds the change event to the queue, merging it into a queued event with the same owner,
	 * category and action if that event does not affect any of the same parameters.
	 *
	 * @param targetModelKey specifies the model where the change event is added to. A null value will add the change event to the global database.
	 * @param event is the change event that is added to the collection.
	 */
	void queueEvent(@Nullable ModelKey targetModelKey, @NotNull PersistentChangeEvent event) {
		// Merging folds the event into an earlier queued one instead of adding another row.
		OptionalInt optionalIndex = findMergeableIndex(targetModelKey, event);
		if (optionalIndex.isPresent()) {
			mergeIntoIndex(targetModelKey, optionalIndex.getAsInt(), event);
		} else {
			appendEvent(targetModelKey, event);
		}
	}

	private OptionalInt findMergeableIndex(@Nullable ModelKey targetModelKey, @NotNull PersistentChangeEvent event) {
		// Events queued for a different model key never merge. The search takes the first match in
		// queue order.
		if (this.events.isEmpty() || !this.events.containsKey(targetModelKey)) {
			return OptionalInt.empty();
		}
		for (var idx: this.events.get(targetModelKey)) {
			if (idx.getOwnerOID() == event.getOwnerOID()
					&& idx.getCategoryID() == event.getCategoryID()
					&& idx.getActionID() == event.getActionID()
					&& !sharesParameterKey(idx, event)) {
				return OptionalInt.of(this.events.get(targetModelKey).indexOf(idx));
			}
		}
		return OptionalInt.empty();
	}

	private void mergeIntoIndex(@Nullable ModelKey targetModelKey, int index, @NotNull PersistentChangeEvent event) {
		PersistentChangeEvent source = events.get(targetModelKey).get(index);
		// The merged event replaces the old one at the same index, so queue order is kept.
		PersistentChangeEvent merged = mergeEvents(source, event);
		events.get(targetModelKey).set(index, merged);
	}

	private PersistentChangeEvent mergeEvents(PersistentChangeEvent lhs, PersistentChangeEvent rhs) {
		// Parameters are joined through a HashSet, so equal parameters appear once and their order
		// is not kept. ID, owner, timestamp, user, context and action all come from the earlier
		// event; the new event adds only its parameters.
		Set<PersistentChangeEventParameter> mergedParameters = new HashSet<>(lhs.getParameters());
		mergedParameters.addAll(rhs.getParameters());
		return new PersistentChangeEvent(
				lhs.getChangeEventID(),
				lhs.getOwnerOID(),
				lhs.getTimestamp(),
				lhs.getUserOID(),
				lhs.getCategoryID(),
				lhs.getContextOID(),
				lhs.getActionID(),
				mergedParameters.toArray(new PersistentChangeEventParameter[0]),
				false
		);
	}

	private void appendEvent(@Nullable ModelKey targetModelKey, @NotNull PersistentChangeEvent event) {
		// The list for a model key is created on first use. A null key is valid here because the
		// map is a HashMap.
		events.computeIfAbsent(targetModelKey, key -> new ArrayList<>()).add(event);
	}

	/**
	 * This method checks whether two change events affect the same parameter.
	 * @param a is change event to be compared.
	 * @param b is change event to be compared.
	 * @return true if both change events affect the same parameter, false otherwise.
	 */
	private boolean sharesParameterKey(@NotNull PersistentChangeEvent a, @NotNull PersistentChangeEvent b) {
		// An event without parameters never conflicts, so it merges into any earlier event with
		// the same owner, category and action.
		if (b.getParameters().isEmpty()) {
			return false;
		}
		// Compares every pair of parameters and returns on the first shared key.
		for (var ap: a.getParameters()) {
			for (var bp: b.getParameters()) {
				if (ap.getKey() == bp.getKey()) {
					return true;
				}
			}
		}
		return false;
	}

}
