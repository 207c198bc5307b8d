// Stand-in for the maker's library com.calnolio.common: the main class of an app program (a plain stand-in of the app platform): none is made, as program files are refused; it declares no deployment classes, keeps its help settings, and has no ID or module name.
package com.calnolio.common.ide.nodes.mainclasses;

public class IDEMainClass extends calnolio.api.rest.contract.RESTContract implements ln.imdb.MainClass {

	public ln.base_data.other.UUID getUUID() {
		return null;
	}

	/** The stand-in main class declares no deployment classes. */
	public java.util.List<com.calnolio.common.ide.apps.AppDeploymentClass> getDeploymentClasses() {
		return java.util.Collections.emptyList();
	}

	private final HelpConfiguration helpConfiguration = new HelpConfiguration();

	public com.calnolio.common.ide.nodes.mainclasses.HelpConfiguration getHelpConfiguration() {
		return helpConfiguration;
	}

	public java.lang.String getModuleName() {
		return null;
	}
}
