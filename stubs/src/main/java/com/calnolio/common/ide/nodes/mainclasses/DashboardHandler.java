// Stand-in for the maker's library com.calnolio.common: DashboardHandler, kept in memory.
package com.calnolio.common.ide.nodes.mainclasses;

public enum DashboardHandler {
	HEAD_LESS;
}
