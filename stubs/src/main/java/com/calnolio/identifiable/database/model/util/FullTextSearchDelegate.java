// Stand-in for the maker's library com.calnolio.identifiable: FullTextSearchDelegate with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model.util;

public interface FullTextSearchDelegate {

	void fillIndexable(java.util.List<ln.imdb.search.LNField> a0, com.calnolio.identifiable.database.model.Identifiable a1);

	ln.imdb.search.LNField getUniqueField(com.calnolio.identifiable.database.model.Identifiable a0);

	java.util.Map<java.lang.String, ln.base_data.Data> getFacets(com.calnolio.identifiable.database.model.DefaultIdentifiable a0);

	void addObjectToDeleteFromIndex(com.calnolio.identifiable.database.model.Identifiable a0);
}
