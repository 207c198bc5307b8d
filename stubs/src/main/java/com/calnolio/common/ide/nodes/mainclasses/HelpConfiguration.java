// Stand-in for the maker's library com.calnolio.common: the help settings of an app's main class: keeps the help type (none by default).
package com.calnolio.common.ide.nodes.mainclasses;

public class HelpConfiguration {


	private HelpType helpType = HelpType.NONE;

	public HelpType getHelpType() {
		return helpType;
	}

	public enum HelpType {
		NONE
	}
}
