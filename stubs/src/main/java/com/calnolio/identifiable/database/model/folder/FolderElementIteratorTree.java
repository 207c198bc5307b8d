// Stand-in for the maker's library com.calnolio.identifiable: the tree of the elements below a root, walked through their children.
package com.calnolio.identifiable.database.model.folder;

import java.util.Iterator;

import com.calnolio.identifiable.database.model.search.SearchElement;

public class FolderElementIteratorTree implements ln.base_util.Tree<SearchElement> {

	private final SearchElement root;

	public FolderElementIteratorTree(SearchElement root) {
		this.root = root;
	}

	@Override
	public SearchElement getRoot() {
		return root;
	}

	@Override
	public Iterator<? extends SearchElement> getChildren(SearchElement node) {
		return node.getChildren().iterator();
	}
}
