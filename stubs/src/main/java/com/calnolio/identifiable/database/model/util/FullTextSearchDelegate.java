// Stand-in for the maker's library com.calnolio.identifiable: the interface FullTextSearchDelegate: the members that the project's classes implement or call, no state of its own.
package com.calnolio.identifiable.database.model.util;

public interface FullTextSearchDelegate {

	void fillIndexable(java.util.List<ln.imdb.search.LNField> fields, com.calnolio.identifiable.database.model.Identifiable identifiable);

	ln.imdb.search.LNField getUniqueField(com.calnolio.identifiable.database.model.Identifiable identifiable);

	java.util.Map<java.lang.String, ln.base_data.Data> getFacets(com.calnolio.identifiable.database.model.DefaultIdentifiable identifiable);

	void addObjectToDeleteFromIndex(com.calnolio.identifiable.database.model.Identifiable identifiable);
}
