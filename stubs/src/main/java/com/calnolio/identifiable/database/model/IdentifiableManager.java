// Stand-in for the maker's library com.calnolio.identifiable: finds the persistent objects by object id (an aborted transaction restores its entries); hands out new ids.
package com.calnolio.identifiable.database.model;

import java.util.Map;

import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class IdentifiableManager {

	private static final IdentifiableManager INSTANCE = new IdentifiableManager();

	private final Map<Long, Identifiable> identifiables = new ConcurrentHashMap<>();
	private final Set<Long> deleted = ConcurrentHashMap.newKeySet();
	private final AtomicLong lastObjectID = new AtomicLong(1000L);

	/** The managers of the databases: each database holds and numbers its objects itself. */
	private static final Map<Object, IdentifiableManager> BY_DATABASE = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

	/** The manager of the database of the current access; outside an access, the one of the process. */
	public static IdentifiableManager current() {
		ln.imdb.DatabaseAccess<?> access = ln.imdb.DatabaseAccess.getNullableCurrent();
		if (access == null || access.getIMDB() == null) {
			return INSTANCE;
		}
		ln.imdb.ModuleIMDB imdb = access.getIMDB();
		return BY_DATABASE.computeIfAbsent(imdb.getDatabase() != null ? imdb.getDatabase() : imdb, key -> new IdentifiableManager());
	}

	/** The manager of the server's user database (its administrators): whose root holds users but is no model; null when none is open. */
	public static IdentifiableManager ofServerUsers() {
		synchronized (BY_DATABASE) {
			for (Map.Entry<Object, IdentifiableManager> entry : BY_DATABASE.entrySet()) {
				ln.imdb.ModuleIMDB imdb = entry.getKey() instanceof ln.imdb.Database ? ((ln.imdb.Database) entry.getKey()).getBaseIMDB() : (ln.imdb.ModuleIMDB) entry.getKey();
				if (imdb != null && imdb.getRoot() instanceof com.calnolio.user.database.model.UserModelHolder && !(imdb.getRoot() instanceof AbstractModelRoot)) {
					return entry.getValue();
				}
			}
		}
		return null;
	}

	/** A new object ID: from the model root of the current access if it is one, else the next after the last. */
	public long nextObjectID() {
		ln.imdb.DatabaseAccess<?> access = ln.imdb.DatabaseAccess.getNullableCurrent();
		if (this != INSTANCE && access != null && access.getRoot() instanceof AbstractModelRoot
				&& ln.imdb.txn.Transaction.getNullableCurrent() != null) {
			long objectID = ((AbstractModelRoot) access.getRoot()).getNextObjectID();
			setLastObjectID(objectID);
			return objectID;
		}
		return lastObjectID.incrementAndGet();
	}

	public long getLastObjectID() {
		return lastObjectID.get();
	}

	public void setLastObjectID(long objectID) {
		lastObjectID.accumulateAndGet(objectID, Math::max);
	}

	public void addNewIdentifiable(Identifiable identifiable) {
		changing(identifiable.getObjectID());
		identifiables.put(identifiable.getObjectID(), identifiable);
		deleted.remove(identifiable.getObjectID());
		setLastObjectID(identifiable.getObjectID());
	}

	/** The objects of this database (for NameManager's search). */
	java.util.Collection<Identifiable> getAllIdentifiables() {
		return identifiables.values();
	}

	public void removeIdentifiable(Identifiable identifiable) {
		changing(identifiable.getObjectID());
		if (identifiables.remove(identifiable.getObjectID()) != null) {
			deleted.add(identifiable.getObjectID());
		}
	}

	/** Before a change of the id's entry: the transaction of the thread keeps it as it was. */
	private void changing(long objectID) {
		ln.imdb.txn.Transaction.beforeCurrentWrite(this, objectID, () -> {
			Identifiable old = identifiables.get(objectID);
			boolean wasDeleted = deleted.contains(objectID);
			return () -> {
				if (old != null) {
					identifiables.put(objectID, old);
				} else {
					identifiables.remove(objectID);
				}
				if (wasDeleted) {
					deleted.add(objectID);
				} else {
					deleted.remove(objectID);
				}
			};
		});
	}

	@SuppressWarnings("unchecked")
	private <T extends Identifiable> T find(long objectID) {
		return (T) identifiables.get(objectID);
	}

	public <T extends Identifiable> T getIdentifiable(long objectID) {
		T identifiable = find(objectID);
		if (identifiable == null) {
			throw new IdentifiableNotFoundException(objectID);
		}
		return identifiable;
	}

	public <T extends Identifiable> T getIdentifiable(ln.base_data.identifier.OID objectID) {
		return getIdentifiable(objectID.longValue());
	}

	public <T extends Identifiable> T getIdentifiableThrowRuntimeException(long objectID) {
		T identifiable = find(objectID);
		if (identifiable == null) {
			throw new IdentifiableNotFoundException(objectID).getRuntimeException();
		}
		return identifiable;
	}

	public <T extends Identifiable> Optional<T> getIdentifiableOptional(long objectID) {
		return Optional.ofNullable(find(objectID));
	}

	public boolean isDeleted(long objectID) {
		return deleted.contains(objectID);
	}
}
