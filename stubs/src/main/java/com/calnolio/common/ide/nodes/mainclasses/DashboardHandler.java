// Stand-in for the maker's library com.calnolio.common: the constants of DashboardHandler that the project names.
package com.calnolio.common.ide.nodes.mainclasses;

public enum DashboardHandler {
	HEAD_LESS;
}
