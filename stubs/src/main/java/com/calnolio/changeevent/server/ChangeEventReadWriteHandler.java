// Stand-in for the maker's library com.calnolio.changeevent: ChangeEventReadWriteHandler with the members the project calls, values held in memory.
package com.calnolio.changeevent.server;

public class ChangeEventReadWriteHandler {

	public static final String AccessType = "AccessType";

	public void writePersistentChangeEventsWithAutoincrementID(com.calnolio.lisa.connections.jdbc.JDBCConnection a0, java.lang.String a1, java.util.Iterator<com.calnolio.changeevent.server.PersistentChangeEvent> a2) {
	}
}
