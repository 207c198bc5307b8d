// Stand-in for the maker's library com.calnolio.changeevent: PersistentChangeEventReadWriteHandler with the members the project calls, values held in memory.
package com.calnolio.changeevent.server;

public class PersistentChangeEventReadWriteHandler extends ChangeEventReadWriteHandler {

	public void fillBackupFile(Object a0, Object a1) {
	}

	public PersistentChangeEventReadWriteHandler(Object a0) {
	}

	public static final String XmlVersion = "XmlVersion";

	public static final String CHANGE_EVENT_TABLE_NAME = "CHANGE_EVENT_TABLE_NAME";

	public static final String DB_LEVEL_CHANGE_EVENT_TABLE_NAME = "DB_LEVEL_CHANGE_EVENT_TABLE_NAME";

	public Object readPersistentChangeEventsByOwnerOIDs(java.util.Set<java.lang.Long> a0) {
		return null;
	}

	public Object readPersistentChangeEventsByModelKey(com.calnolio.lisa.connections.jdbc.JDBCConnection a0) {
		return null;
	}

	public static class LegacyCase {
	}

	public enum XmlVersion {
		XML_VERSION_8, XML_VERSION_9, XML_VERSION_11, XML_VERSION_12, XML_VERSION_13
	}

	public Object executeRestorePersistentSystemChangeEvents(java.io.File a0, Object[] a1) {
		return null;
	}
}
