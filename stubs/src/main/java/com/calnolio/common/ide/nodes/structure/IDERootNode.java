// Stand-in for the maker's library com.calnolio.common: IDERootNode with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes.structure;

public class IDERootNode {

	public com.calnolio.common.ide.io.IDEVersion getLanguageLevel() {
		return null;
	}

	public Object composeSystemVariablesSet() {
		return null;
	}

	public Object composeSystemTablesSet() {
		return null;
	}
}
