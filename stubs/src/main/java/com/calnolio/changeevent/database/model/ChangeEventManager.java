// Stand-in for the maker's library com.calnolio.changeevent: the change event protocol of the database of the current access, kept in its change event database (server.ChangeEventStore); a user id is named by the users of that database, or else by the server's administrators.
package com.calnolio.changeevent.database.model;

public class ChangeEventManager {

	/** The protocol outside any database access. */
	private static final ChangeEventManager PROCESS = new ChangeEventManager(null);

	/** The protocols of the databases. */
	private static final java.util.Map<Object, ChangeEventManager> BY_DATABASE = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

	private final com.calnolio.changeevent.server.ChangeEventStore store;

	private ChangeEventManager(ln.imdb.ModuleIMDB imdb) {
		this.store = new com.calnolio.changeevent.server.ChangeEventStore(imdb);
	}

	/** The protocol of the database of the current access; outside an access, the one of the process. */
	public static ChangeEventManager current() {
		ln.imdb.DatabaseAccess<?> access = ln.imdb.DatabaseAccess.getNullableCurrent();
		if (access == null || access.getIMDB() == null) {
			return PROCESS;
		}
		ln.imdb.ModuleIMDB imdb = access.getIMDB();
		return BY_DATABASE.computeIfAbsent(imdb.getDatabase() != null ? imdb.getDatabase() : imdb, key -> new ChangeEventManager(imdb));
	}

	public void add(ChangeEvent event) {
		store.add(event);
	}

	/** The recorded events of the object, oldest first. */
	public java.util.List<ChangeEvent> getChangeEvents(long ownerOID) {
		return store.read(ownerOID);
	}

	/** The object itself when it keeps a change event protocol, else null. */
	public ChangeEventOwner getChangeEventOwnerFor(Object object) {
		return object instanceof ChangeEventOwner ? (ChangeEventOwner) object : null;
	}

	public java.util.Map<com.calnolio.changeevent.database.model.ChangeEventOwner, com.calnolio.changeevent.database.model.ChangeEvent[]> getFirstAndLastChangeEvents(java.util.Set<com.calnolio.changeevent.database.model.ChangeEventOwner> owners) {
		java.util.Map<ChangeEventOwner, ChangeEvent[]> result = new java.util.HashMap<>();
		for (ChangeEventOwner owner : owners) {
			if (owner == null) {
				continue;
			}
			java.util.List<ChangeEvent> list = getChangeEvents(owner.getObjectID());
			if (!list.isEmpty()) {
				result.put(owner, new ChangeEvent[] { list.get(0), list.get(list.size() - 1) });
			}
		}
		return result;
	}

	private final ReadWriteHandler readWriteHandler = new ReadWriteHandler();

	public ReadWriteHandler getReadWriteHandler() {
		return readWriteHandler;
	}

	/** Reads the change event log of a restored backup into the protocol of the model. */
	public class ReadWriteHandler {

		/** Adds the events of the log of a restored backup (null: the backup has none) to the model's. */
		public void executeRestorePersistentChangeEvents(java.io.File changeEventFile) {
			if (changeEventFile != null) {
				store.restore(changeEventFile);
			}
		}
	}

	public com.calnolio.changeevent.database.model.ChangeEventSearchConfigSimpleTableReportCreator createSearchConfigSimpleTableReportCreator(
			ChangeEventSearchConfigSimpleTableReportCreator.ChangeEventSearchConfig config) {
		return new ChangeEventSearchConfigSimpleTableReportCreator(config, store.read(-1));
	}

	/** The first recorded events of the object, at most the given number. */
	public ln.base_util.IteratorUtil.ClosableIterator<ChangeEvent> getChangeEvents(long ownerOID, int maxNumber) {
		java.util.List<ChangeEvent> list = getChangeEvents(ownerOID);
		return ChangeEventSearchConfigSimpleTableReportCreator.closable(list.subList(0, Math.min(Math.max(maxNumber, 0), list.size())));
	}

	/** The name of the object with the OID in the database of the current access; NIL when it knows none. */
	public ln.base_data.text.NameData getNameForOID(long objectID) {
		return com.calnolio.identifiable.database.model.IdentifiableManager.current()
				.<com.calnolio.identifiable.database.model.Identifiable>getIdentifiableOptional(objectID)
				.map(com.calnolio.identifiable.database.model.Identifiable::getNameData).orElse((ln.base_data.text.NameData) ln.base_data.text.Name.NIL);
	}

	/** A report creator for the events of the object; the workspace is shown as the context column. */
	public AbstractChangeEventSimpleTableReportCreator getChangeEventSimpleTableReportCreatorForIdentifiable(
			com.calnolio.identifiable.database.model.Identifiable identifiable, boolean showWorkspace) {
		long oid = identifiable.getObjectID();
		return new AbstractChangeEventSimpleTableReportCreator(true, true, true, false, false, showWorkspace, true, true) {
			@Override
			protected ln.base_util.IteratorUtil.ClosableIterator<ChangeEvent> getChangeEvents(int maxNumberOfChangeEventIDsToLoad) {
				return ChangeEventManager.this.getChangeEvents(oid, maxNumberOfChangeEventIDsToLoad);
			}
		};
	}

	/** The name of the user with the OID: in a database that holds users one of them, else (the server's own events) an administrator of the server. */
	public ln.base_data.text.NameData getNameForUserOID(long userOID) {
		ln.imdb.DatabaseAccess<?> access = ln.imdb.DatabaseAccess.getNullableCurrent();
		com.calnolio.identifiable.database.model.IdentifiableManager serverUsers = com.calnolio.identifiable.database.model.IdentifiableManager.ofServerUsers();
		if (access != null && access.getRoot() instanceof com.calnolio.user.database.model.UserModelHolder || serverUsers == null) {
			return getNameForOID(userOID);
		}
		return serverUsers.<com.calnolio.identifiable.database.model.Identifiable>getIdentifiableOptional(userOID)
				.map(com.calnolio.identifiable.database.model.Identifiable::getNameData).orElse((ln.base_data.text.NameData) ln.base_data.text.Name.NIL);
	}

	/**
	 * The key of a deleted attribute, as its change events last recorded it (the parameter 1024 of the
	 * model locale key); null when they recorded none.
	 */
	public java.lang.String doSearchKeyForDeletedPersistentAttribute(long attributeOID) {
		String key = null;
		for (ChangeEvent event : getChangeEvents(attributeOID)) {
			for (com.calnolio.changeevent.server.PersistentChangeEventParameter parameter : event.getParameters()) {
				if (parameter.getKey() == 1024) {
					key = parameter.getValue();
				}
			}
		}
		return key;
	}

	/** Adds the change event log of the model to a backup, in one step (true: done). */
	public boolean fillBackupFile(com.calnolio.changeevent.server.ChangeEventFileHolder backupFile) throws java.io.IOException {
		backupFile.addChangeEventFile(store.export());
		return true;
	}

	/** Filters the stored protocol in the maker's library; here every event stays, and there is nothing to report. */
	public Object filterPersistentChangeEventLogFile() {
		return null;
	}
}
