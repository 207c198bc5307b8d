// Stand-in for the maker's library com.calnolio.common: HelpConfiguration with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes.mainclasses;

public class HelpConfiguration {

	public static final String HelpType = "HelpType";

	public Object getHelpType() {
		return null;
	}

	public enum HelpType {
		NONE
	}
}
