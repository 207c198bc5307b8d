// Stand-in for the maker's library com.calnolio.common: the constants of FormPanelHandler that the project names.
package com.calnolio.common.ide.nodes.mainclasses;

public enum FormPanelHandler {
	HEAD_LESS;
}
