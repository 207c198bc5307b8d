// Stand-in for the maker's library com.calnolio.identifiable: an element of the model that a search visits and may find.
package com.calnolio.identifiable.database.model.search;

import java.util.Collections;
import java.util.List;

import com.calnolio.lisa.util.SearchContext;

import ln.base_data.text.NameData;

public interface SearchElement extends com.calnolio.identifiable.database.model.Identifiable {

	boolean match(SearchContext searchContext);

	default SearchElement getParent() {
		return null;
	}

	default List<? extends SearchElement> getChildren() {
		return Collections.emptyList();
	}

	/** The name of the workspace the element belongs to, or null outside a workspace. */
	default NameData getWorkspaceName() {
		return null;
	}
}
