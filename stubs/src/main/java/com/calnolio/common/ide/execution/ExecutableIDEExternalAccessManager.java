// Stand-in for the maker's library com.calnolio.common: the external access of a running app program (a plain stand-in of the app platform): it takes the environment configuration and keeps nothing, as no program runs here.
package com.calnolio.common.ide.execution;

public class ExecutableIDEExternalAccessManager extends com.calnolio.common.ide.external.IDEExternalAccessManager {

	public ExecutableIDEExternalAccessManager(com.calnolio.common.ide.external.EnvironmentConfiguration environmentConfiguration) {
	}
}
