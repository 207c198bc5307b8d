// Stand-in for the maker's library com.calnolio.common: IDEDashboardDataProvider with the members the project calls, values held in memory.
package com.calnolio.common.ide.dashboard;

public class IDEDashboardDataProvider {

	public IDEDashboardDataProvider(com.calnolio.common.ide.nodes.structure.ProjectNode a0, com.calnolio.common.ide.nodes.NodeResolver a1, Object a2) {
	}
}
