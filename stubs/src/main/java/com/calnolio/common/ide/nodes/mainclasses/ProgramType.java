// Stand-in for the maker's library com.calnolio.common: the constants of ProgramType that the project names.
package com.calnolio.common.ide.nodes.mainclasses;

public enum ProgramType {
	APP, SCRIPT;

	public ln.base_data.text.Name getName() {
		return null;
	}

	public static java.util.List<com.calnolio.common.ide.nodes.mainclasses.ProgramType> getStandAloneProgramTypes() {
		return null;
	}
}
