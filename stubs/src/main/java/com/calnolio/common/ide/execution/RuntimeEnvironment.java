// Stand-in for the maker's library com.calnolio.common: RuntimeEnvironment with the members the project calls, values held in memory.
package com.calnolio.common.ide.execution;

public class RuntimeEnvironment {

	public RuntimeEnvironment(com.calnolio.common.ide.external.IDEExternalAccessManager a0, com.calnolio.common.ide.external.IDECommunicationHandler a1, com.calnolio.common.ide.execution.configuration.DialogExecutionConfiguration a2, calnolio.api.dashboard.fidataaccess.DataProvider a3, com.calnolio.common.ide.nodes.mainclasses.DashboardHandler a4, com.calnolio.common.ide.nodes.mainclasses.FormPanelHandler a5, com.calnolio.lisa.widgets.processlogger.ProcessLogger a6, calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine a7, Object a8, boolean a9) {
	}
}
