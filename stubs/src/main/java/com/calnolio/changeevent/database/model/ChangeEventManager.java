// Stand-in for the maker's library com.calnolio.changeevent: ChangeEventManager, kept in memory.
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

	public Object getReadWriteHandler() {
		return null;
	}

	public com.calnolio.changeevent.database.model.ChangeEventSearchConfigSimpleTableReportCreator createSearchConfigSimpleTableReportCreator(Object a0) {
		return null;
	}

	public ln.base_data.text.NameData getNameForOID(long a0) {
		return null;
	}

	public Object getChangeEventSimpleTableReportCreatorForIdentifiable(com.calnolio.identifiable.database.model.Identifiable a0, boolean a1) {
		return null;
	}

	public Object getNameForUserOID(long a0) {
		return null;
	}

	public java.lang.String doSearchKeyForDeletedPersistentAttribute(long a0) {
		return null;
	}

	public boolean fillBackupFile(Object a0) {
		return false;
	}

	public Object filterPersistentChangeEventLogFile() {
		return null;
	}
}
