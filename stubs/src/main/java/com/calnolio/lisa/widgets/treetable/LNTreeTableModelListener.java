// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: hears changes of a tree table model (under either name).
package com.calnolio.lisa.widgets.treetable;

public interface LNTreeTableModelListener {

	default void modelChanged(LNTreeTableModelEvent event) {
		treeTableModelChanged(event);
	}

	default void treeTableModelChanged(LNTreeTableModelEvent event) {
	}
}
