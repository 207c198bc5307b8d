// Stand-in for the maker's library com.calnolio.identifiable: the tree of search elements below given roots, for SearchUtil.
package com.calnolio.identifiable.database.model.search;

public class SearchElementStructureManager implements com.calnolio.lisa.util.search.SearchStructureManager<SearchElement> {

	private final java.util.List<SearchElement> roots = new java.util.ArrayList<>();

	public SearchElementStructureManager(com.calnolio.identifiable.database.model.search.SearchElement root) {
		roots.add(root);
	}

	/** Searches below the root (if it is a search element) and the further roots. */
	public SearchElementStructureManager(Object root, com.calnolio.identifiable.database.model.search.SearchElement[] furtherRoots) {
		if (root instanceof SearchElement) {
			roots.add((SearchElement) root);
		}
		roots.addAll(java.util.Arrays.asList(furtherRoots));
	}

	public SearchElementStructureManager(Object root) {
		this(root, new SearchElement[0]);
	}

	@Override
	public java.util.List<SearchElement> getRootNodes() {
		return roots;
	}

	@Override
	public java.util.List<SearchElement> getChildren(SearchElement node) {
		return new java.util.ArrayList<>(node.getChildren());
	}

	@Override
	public SearchElement getParent(SearchElement node) {
		return node.getParent();
	}

	/** The client names the start node by its view: the element of the same object id. */
	@Override
	public boolean isStartNode(SearchElement node, Object startNode) {
		return node == startNode || node instanceof com.calnolio.identifiable.database.model.Identifiable
				&& startNode instanceof com.calnolio.identifiable.shared.datamodel.IdentifiableView
				&& ((com.calnolio.identifiable.database.model.Identifiable) node).getObjectID()
						== ((com.calnolio.identifiable.shared.datamodel.IdentifiableView) startNode).getObjectID();
	}

	@Override
	public boolean match(com.calnolio.lisa.util.SearchContext context, SearchElement node) {
		return node.match(context);
	}
}
