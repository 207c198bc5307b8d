// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: controls a tree table (activation while shown).
package com.calnolio.lisa.widgets.treetable;

public interface LNTreeTableControlModel {

	default void activate() {
	}

	default void deactivate() {
	}

	/** The tree table hands over the controller of its expanded nodes. */
	default void setExpandedNodesController(LNExpandedNodesController expandedNodesController) {
	}
}
