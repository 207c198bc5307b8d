// Stand-in for the maker's library com.calnolio.changeevent: ChangeEventManager with the members the project calls, values held in memory.
package com.calnolio.changeevent.database.model;

public class ChangeEventManager {

	private static final ChangeEventManager INSTANCE = new ChangeEventManager();

	private final java.util.List<ChangeEvent> events = new java.util.concurrent.CopyOnWriteArrayList<>();

	public static ChangeEventManager current() {
		return INSTANCE;
	}

	public void add(ChangeEvent event) {
		events.add(event);
	}

	/** The recorded events of the object, oldest first. */
	public java.util.List<ChangeEvent> getChangeEvents(long ownerOID) {
		java.util.List<ChangeEvent> result = new java.util.ArrayList<>();
		for (ChangeEvent event : events) {
			if (event.getOwnerOID() == ownerOID) {
				result.add(event);
			}
		}
		return result;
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

	/** Reads and writes the change event log of the model; here the restored log file is kept as the model's log. */
	public static class ReadWriteHandler {

		private java.io.File logFile;

		/** Takes the change event log of a restored backup (null: the backup has none). */
		public void executeRestorePersistentChangeEvents(java.io.File changeEventFile) {
			logFile = changeEventFile;
		}

		public java.io.File getLogFile() {
			return logFile;
		}
	}

	public com.calnolio.changeevent.database.model.ChangeEventSearchConfigSimpleTableReportCreator createSearchConfigSimpleTableReportCreator(
			ChangeEventSearchConfigSimpleTableReportCreator.ChangeEventSearchConfig config) {
		return new ChangeEventSearchConfigSimpleTableReportCreator(config, new java.util.ArrayList<>(events));
	}

	/** The first recorded events of the object, at most the given number. */
	public ln.base_util.IteratorUtil.ClosableIterator<ChangeEvent> getChangeEvents(long ownerOID, int maxNumber) {
		java.util.List<ChangeEvent> list = getChangeEvents(ownerOID);
		return ChangeEventSearchConfigSimpleTableReportCreator.closable(list.subList(0, Math.min(Math.max(maxNumber, 0), list.size())));
	}

	public ln.base_data.text.NameData getNameForOID(long a0) {
		return null;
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

	/** The name of the user with the OID, as the change events know it. */
	public ln.base_data.text.NameData getNameForUserOID(long userOID) {
		return getNameForOID(userOID);
	}

	public java.lang.String doSearchKeyForDeletedPersistentAttribute(long a0) {
		return null;
	}

	/**
	 * Adds the change event log to a backup in one step (true: done). Here the events are held in
	 * memory only and written to no log file, so there is no file to add.
	 */
	public boolean fillBackupFile(com.calnolio.changeevent.server.ChangeEventFileHolder backupFile) {
		return true;
	}

	public Object filterPersistentChangeEventLogFile() {
		return null;
	}
}
