// Stand-in for the maker's library com.calnolio.common: IDESessionKeyDebugPacket with the members the project calls, values held in memory.
package com.calnolio.common.ide.execution;

public class IDESessionKeyDebugPacket {

	public IDESessionKeyDebugPacket(java.lang.String a0, java.lang.String a1) {
	}

	public IDESessionKeyDebugPacket(Object a0, Object a1) {
	}
}
