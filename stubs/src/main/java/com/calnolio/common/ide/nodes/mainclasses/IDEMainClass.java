// Stand-in for the maker's library com.calnolio.common: IDEMainClass with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes.mainclasses;

public class IDEMainClass implements ln.imdb.MainClass {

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
