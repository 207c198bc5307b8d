// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the context of an explorer: its selection and current node.
package com.calnolio.lisa.applicationframe.context;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

public interface ExplorerContext extends UIContext {

	LNTreeTableSelection getSelection();

	Object getCurrentExplorerNode();

	/** Expands the explorer's paths the controller chooses; a context without an explorer of its own has none to expand. */
	default void expandPathes(com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController controller) {
	}
}
