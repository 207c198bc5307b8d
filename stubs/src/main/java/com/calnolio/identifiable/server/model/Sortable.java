// Stand-in for the maker's library com.calnolio.identifiable: an object whose children can be put in a chosen order.
package com.calnolio.identifiable.server.model;

import java.util.List;

public interface Sortable<T> {

	List<T> getSortableChildren();

	boolean sort(List<T> sortedElements);

	boolean isSortAlphabetically();

	void setSortAlphabetically(boolean sortAlphabetically);
}
