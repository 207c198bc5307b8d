// Stand-in for the maker's library com.calnolio.common: DOMExplorerConfig with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.section;

public interface DOMExplorerConfig {

	int getColumnCount(com.calnolio.common.dom.base.DOMUIContext uiContext);

	int getColumnLabelRowCount();

	Object getColumnLabel(int a0, int a1);

	int getShowLevelNumber();

	boolean isRootVisible(com.calnolio.common.dom.base.node.AbstractDOMNode root);
}
