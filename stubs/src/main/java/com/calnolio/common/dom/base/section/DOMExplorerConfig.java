// Stand-in for the maker's library com.calnolio.common: the interface DOMExplorerConfig: the members that the project's classes implement or call, no state of its own.
package com.calnolio.common.dom.base.section;

public interface DOMExplorerConfig {

	int getColumnCount(com.calnolio.common.dom.base.DOMUIContext uiContext);

	int getColumnLabelRowCount();

	Object getColumnLabel(int row, int column);

	int getShowLevelNumber();

	boolean isRootVisible(com.calnolio.common.dom.base.node.AbstractDOMNode root);
}
