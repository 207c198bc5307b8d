// Stand-in for the maker's library com.calnolio.common: IDESerializedProgram with the members the project calls, values held in memory.
package com.calnolio.common.ide.io;

public class IDESerializedProgram implements java.io.Serializable {

	public com.calnolio.common.ide.io.IDEProgram createIDEProgram() throws java.io.IOException {
		return null;
	}
}
