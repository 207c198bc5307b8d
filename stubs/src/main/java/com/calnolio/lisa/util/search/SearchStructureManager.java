// Stand-in for the maker's library com.calnolio.lisa.util: tells a search how to walk a tree (roots, children, parent) and when a node matches.
package com.calnolio.lisa.util.search;

import java.util.List;

import com.calnolio.lisa.util.SearchContext;

public interface SearchStructureManager<T> {

	List<T> getRootNodes();

	List<T> getChildren(T node);

	T getParent(T node);

	boolean match(SearchContext context, T node);

	/** Whether the node is the one a next or previous search starts after (the client may send its view of it). */
	default boolean isStartNode(T node, Object startNode) {
		return java.util.Objects.equals(node, startNode);
	}
}
