// Stand-in for the maker's library com.calnolio.changeevent: PersistentChangeEvent with the members the project calls, values held in memory.
package com.calnolio.changeevent.server;

public class PersistentChangeEvent {

	public java.util.List<Object> getParameters() {
		return null;
	}

	public Object getActionID() {
		return null;
	}

	public Object getContextOID() {
		return null;
	}

	public Object getCategoryID() {
		return null;
	}

	public Object getUserOID() {
		return null;
	}

	public Object getTimestamp() {
		return null;
	}

	public Object getOwnerOID() {
		return null;
	}

	public Object getChangeEventID() {
		return null;
	}

	public PersistentChangeEvent(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4, java.lang.Object a5, java.lang.Object a6, java.util.List<com.calnolio.changeevent.server.PersistentChangeEventParameter> a7, boolean a8) {
	}

	public PersistentChangeEvent(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4, java.lang.Object a5, java.lang.Object a6, com.calnolio.changeevent.server.PersistentChangeEventParameter[] a7, boolean a8) {
	}
}
