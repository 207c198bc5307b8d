// Stand-in for the maker's library com.calnolio.identifiable: the interface DomainIdentifiable: the members that the project's classes implement or call, no state of its own.
package com.calnolio.identifiable.server.model;

public interface DomainIdentifiable {

	int getDomainID();

	int createDomainID();

	void removeDomainID();

	void registerDomainID();
}
