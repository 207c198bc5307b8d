// Stand-in for the maker's library com.calnolio.identifiable: DomainIdentifiable, kept in memory.
package com.calnolio.identifiable.server.model;

public interface DomainIdentifiable {

	int getDomainID();

	int createDomainID();

	void removeDomainID();

	void registerDomainID();
}
