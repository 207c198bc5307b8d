// Stand-in for the maker's library com.calnolio.common: IDEProgram with the members the project calls, values held in memory.
package com.calnolio.common.ide.io;

public class IDEProgram {

	public com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass findMainClass() {
		return null;
	}

	public com.calnolio.common.ide.io.IDEFileHeader getFileHeader() {
		return null;
	}

	public com.calnolio.common.ide.nodes.structure.ProjectNode getProjectNode() {
		return null;
	}

	public static class ShutdownHook {
	}
}
