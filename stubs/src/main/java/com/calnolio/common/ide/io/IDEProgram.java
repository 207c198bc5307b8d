// Stand-in for the maker's library com.calnolio.common: an app program (a plain stand-in of the app platform): none is made, as program files are refused (IDESerializationUtil); it has no main class, file header or project node.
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
