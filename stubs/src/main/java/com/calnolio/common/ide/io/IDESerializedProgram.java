// Stand-in for the maker's library com.calnolio.common: a stored app program (a plain stand-in of the app platform): none is made, as program files are refused (IDESerializationUtil); asked for its program, it refuses with the format error its callers handle.
package com.calnolio.common.ide.io;

public class IDESerializedProgram implements java.io.Serializable {

	public com.calnolio.common.ide.io.IDEProgram createIDEProgram() throws java.io.IOException {
		throw new IDEFileFormatException("Kein Programm der App-Plattform (ihr Programmformat ist hier nicht verfügbar)");
	}
}
