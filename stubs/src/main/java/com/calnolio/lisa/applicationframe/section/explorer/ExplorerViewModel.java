// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.explorer: the view model of an explorer: a tree table model that finds the path of a node.
package com.calnolio.lisa.applicationframe.section.explorer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;

public interface ExplorerViewModel extends LNTreeTableModel {

	/** The path from the root to the node, using getParent; null if the node has none and is not the root. */
	default TreePath getPath(Object node) {
		List<Object> path = new ArrayList<>();
		for (Object n = node; n != null; n = getParent(n)) {
			path.add(n);
			if (n.equals(getRoot())) {
				Collections.reverse(path);
				return new TreePath(path.toArray());
			}
		}
		return null;
	}

	/** The section of the explorer was chosen: the model follows its data from now on; a model of fixed data does nothing. */
	default void sectionSelected() {
	}

	/** The section of the explorer was left: the model stops following its data. */
	default void sectionDeselected() {
	}

	/** The path above the root, which callers put before a path from the root; the explorer shows the tree from the root, so none. */
	default TreePath getRootParentPath() {
		return null;
	}
}
