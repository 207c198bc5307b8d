// Stand-in for the maker's library com.calnolio.common: ExecutableIDEExternalAccessManager with the members the project calls, values held in memory.
package com.calnolio.common.ide.execution;

public class ExecutableIDEExternalAccessManager extends com.calnolio.common.ide.external.IDEExternalAccessManager {

	public ExecutableIDEExternalAccessManager(com.calnolio.common.ide.external.EnvironmentConfiguration a0) {
	}
}
