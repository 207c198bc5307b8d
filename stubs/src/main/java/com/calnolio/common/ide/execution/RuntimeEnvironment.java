// Stand-in for the maker's library com.calnolio.common: the runtime environment of an app program (a plain stand-in of the app platform): it takes the program's handlers and keeps nothing, as no program file is read here (IDESerializationUtil refuses them).
package com.calnolio.common.ide.execution;

public class RuntimeEnvironment {

	public RuntimeEnvironment(com.calnolio.common.ide.external.IDEExternalAccessManager externalAccessManager, com.calnolio.common.ide.external.IDECommunicationHandler communicationHandler, com.calnolio.common.ide.execution.configuration.DialogExecutionConfiguration executionConfiguration, calnolio.api.dashboard.fidataaccess.DataProvider dataProvider, com.calnolio.common.ide.nodes.mainclasses.DashboardHandler dashboardHandler, com.calnolio.common.ide.nodes.mainclasses.FormPanelHandler formPanelHandler, com.calnolio.lisa.widgets.processlogger.ProcessLogger processLogger, calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine executionEngine, Object shutdownHook, boolean debug) {
	}
}
