// Stand-in for the maker's library com.calnolio.identifiable: SearchElementStructureManager, kept in memory.
package com.calnolio.identifiable.database.model.search;

public class SearchElementStructureManager {

	public SearchElementStructureManager(com.calnolio.identifiable.database.model.search.SearchElement a0) {
	}

	public SearchElementStructureManager(Object a0, com.calnolio.identifiable.database.model.search.SearchElement[] a1) {
	}

	public SearchElementStructureManager(Object a0) {
	}
}
