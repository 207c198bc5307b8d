// Stand-in for the maker's library com.calnolio.common: IDEMainClass, kept in memory.
package com.calnolio.common.ide.nodes.mainclasses;

public class IDEMainClass {

	public ln.base_data.other.UUID getUUID() {
		return null;
	}

	public Object getDeploymentClasses() {
		return null;
	}

	public com.calnolio.common.ide.nodes.mainclasses.HelpConfiguration getHelpConfiguration() {
		return null;
	}

	public java.lang.String getModuleName() {
		return null;
	}
}
