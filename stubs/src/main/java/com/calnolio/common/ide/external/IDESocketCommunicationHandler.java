// Stand-in for the maker's library com.calnolio.common: IDESocketCommunicationHandler with the members the project calls, values held in memory.
package com.calnolio.common.ide.external;

public class IDESocketCommunicationHandler {

	public IDESocketCommunicationHandler(int a0) {
	}

	public void handlePushAppRequest(java.lang.String a0) {
	}

	protected void sendDebugPacket(com.calnolio.common.ide.external.LogDebugPacket a0) {
	}
}
