// Stand-in for the maker's library com.calnolio.common: the main class of an app program with its REST modules and resource trees (a plain stand-in of the app platform): none is made, as program files are refused; it lists none.
package com.calnolio.common.ide.nodes.mainclasses;

public class AbstractMainClass extends IDEMainClass {

	public java.util.List<calnolio.api.rest.contract.ResourceModule> getResourceModules() {
		return java.util.Collections.emptyList();
	}

	public java.util.List<calnolio.api.rest.contract.ResourceDefinitionRoot> getResourceDefinitionRoots() {
		return java.util.Collections.emptyList();
	}
}
