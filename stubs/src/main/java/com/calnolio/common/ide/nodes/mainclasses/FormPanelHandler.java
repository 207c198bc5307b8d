// Stand-in for the maker's library com.calnolio.common: FormPanelHandler with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes.mainclasses;

public enum FormPanelHandler {
	HEAD_LESS;
}
