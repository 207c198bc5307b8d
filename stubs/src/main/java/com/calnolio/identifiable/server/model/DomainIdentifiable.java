// Stand-in for the maker's library com.calnolio.identifiable: DomainIdentifiable with the members the project calls, values held in memory.
package com.calnolio.identifiable.server.model;

public interface DomainIdentifiable {

	int getDomainID();

	int createDomainID();

	void removeDomainID();

	void registerDomainID();
}
