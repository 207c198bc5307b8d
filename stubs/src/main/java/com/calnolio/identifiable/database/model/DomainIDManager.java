// Stand-in for the maker's library com.calnolio.identifiable: DomainIDManager, kept in memory.
package com.calnolio.identifiable.database.model;

public class DomainIDManager<T> {

	public int createDomainID(Object a0) {
		return 0;
	}

	public Object removeDomainID(Object a0) {
		return null;
	}

	public DomainIDManager(java.lang.String a0) {
	}

	public void getDomainIdentifiable(int a0) {
	}

	public Object registerDomainID(Object a0, Object a1) {
		return null;
	}

	public void registerDomainID(com.calnolio.identifiable.server.model.DomainIdentifiable a0, Object a1) {
	}

	public static class DomainIdentifiableNotFoundException extends Exception {
	}
}
