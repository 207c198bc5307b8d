// Stand-in for the maker's library com.calnolio.lisa.util: searches a tree depth-first for the next (or previous) node that matches, starting after the context's start node.
package com.calnolio.lisa.util.search;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.util.SearchContext;

public final class SearchUtil {

	private SearchUtil() {
	}

	public static <T> T search(SearchContext context, SearchStructureManager<T> manager) {
		List<T> order = new ArrayList<>();
		for (T root : manager.getRootNodes()) {
			collect(root, manager, order);
		}
		boolean backward = context.getDirection() == SearchContext.SearchDirection.PREVIOUS;
		int start = backward ? order.size() - 1 : 0;
		Object startNode = context.getStartNode();
		if (startNode != null) {
			for (int i = 0; i < order.size(); i++) {
				if (manager.isStartNode(order.get(i), startNode)) {
					start = backward ? i - 1 : i + 1;
					break;
				}
			}
		}
		for (int i = start; i >= 0 && i < order.size(); i += backward ? -1 : 1) {
			if (manager.match(context, order.get(i))) {
				return order.get(i);
			}
		}
		return null;
	}

	private static <T> void collect(T node, SearchStructureManager<T> manager, List<T> order) {
		order.add(node);
		for (T child : manager.getChildren(node)) {
			collect(child, manager, order);
		}
	}
}
