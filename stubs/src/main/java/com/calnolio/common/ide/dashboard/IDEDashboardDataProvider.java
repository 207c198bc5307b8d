// Stand-in for the maker's library com.calnolio.common: the dashboard data of an app program run in the client (a plain stand-in of the app platform): it takes the project node, node resolver and system variables and keeps nothing, as no program runs here.
package com.calnolio.common.ide.dashboard;

public class IDEDashboardDataProvider {

	public IDEDashboardDataProvider(com.calnolio.common.ide.nodes.structure.ProjectNode projectNode, com.calnolio.common.ide.nodes.NodeResolver nodeResolver, Object systemVariableInformation) {
	}
}
