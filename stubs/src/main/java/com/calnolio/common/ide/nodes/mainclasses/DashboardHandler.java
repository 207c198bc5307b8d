// Stand-in for the maker's library com.calnolio.common: DashboardHandler with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes.mainclasses;

public enum DashboardHandler {
	HEAD_LESS;
}
