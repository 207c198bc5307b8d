// Stand-in for the maker's library com.calnolio.common: the root of an app program's tree (a plain stand-in of the app platform): none is made, as program files are refused; it has no language level, system variables or system tables.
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
