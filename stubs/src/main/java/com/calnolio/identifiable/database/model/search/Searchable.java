// Stand-in for the maker's library com.calnolio.identifiable: a model part that can be searched from its root element downwards.
package com.calnolio.identifiable.database.model.search;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.lisa.util.SearchContext;

public interface Searchable {

	default SearchElement getRoot() {
		return this instanceof SearchElement ? (SearchElement) this : null;
	}

	default Iterator<? extends SearchElement> getChildren(SearchElement parent) {
		return parent.getChildren().iterator();
	}

	/** Depth first from the root: the first identifiable element that matches, or null. */
	default Identifiable search(SearchContext context) {
		Deque<SearchElement> todo = new ArrayDeque<>();
		if (getRoot() != null) {
			todo.push(getRoot());
		}
		while (!todo.isEmpty()) {
			SearchElement element = todo.pop();
			if (element instanceof Identifiable && element.match(context)) {
				return (Identifiable) element;
			}
			for (Iterator<? extends SearchElement> it = getChildren(element); it.hasNext();) {
				todo.add(it.next());
			}
		}
		return null;
	}



}
