// Stand-in for the maker's library com.calnolio.common: HelpConfiguration with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes.mainclasses;

public class HelpConfiguration {


	private HelpType helpType = HelpType.NONE;

	public HelpType getHelpType() {
		return helpType;
	}

	public void setHelpType(HelpType helpType) {
		this.helpType = helpType;
	}

	public enum HelpType {
		NONE
	}
}
