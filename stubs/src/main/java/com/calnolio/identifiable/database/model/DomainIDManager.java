// Stand-in for the maker's library com.calnolio.identifiable: hands out short domain IDs (used in REST paths) for objects of one kind and finds the object by its ID; kept in memory.
package com.calnolio.identifiable.database.model;

public class DomainIDManager<T> implements java.io.Serializable {

	private final String name;
	private final java.util.Map<Integer, T> byDomainID = new java.util.HashMap<>();
	private int lastDomainID;

	/** Gives the object the next free domain ID. */
	public synchronized int createDomainID(T domainIdentifiable) {
		lastDomainID++;
		byDomainID.put(lastDomainID, domainIdentifiable);
		return lastDomainID;
	}

	public synchronized void removeDomainID(T domainIdentifiable) {
		byDomainID.values().removeIf(o -> o == domainIdentifiable);
	}

	public DomainIDManager(java.lang.String name) {
		this.name = name;
	}

	public synchronized T getDomainIdentifiable(int domainID) throws DomainIdentifiableNotFoundException {
		T domainIdentifiable = byDomainID.get(domainID);
		if (domainIdentifiable == null) {
			throw new DomainIdentifiableNotFoundException(name + ": no object with domain ID " + domainID);
		}
		return domainIdentifiable;
	}

	/** Registers the object under the domain ID it already has (e.g. after loading). */
	public synchronized void registerDomainID(T domainIdentifiable, int domainID) {
		byDomainID.put(domainID, domainIdentifiable);
		lastDomainID = Math.max(lastDomainID, domainID);
	}

	public static class DomainIdentifiableNotFoundException extends RuntimeException {

		public DomainIdentifiableNotFoundException() {
		}

		public DomainIdentifiableNotFoundException(String message) {
			super(message);
		}
	}
}
