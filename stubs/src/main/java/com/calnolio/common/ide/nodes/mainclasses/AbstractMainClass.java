// Stand-in for the maker's library com.calnolio.common: AbstractMainClass with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes.mainclasses;

public class AbstractMainClass extends IDEMainClass {

	public java.util.List<calnolio.api.rest.contract.ResourceModule> getResourceModules() {
		return null;
	}

	public java.util.List<calnolio.api.rest.contract.ResourceDefinitionRoot> getResourceDefinitionRoots() {
		return null;
	}
}
