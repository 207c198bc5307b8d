// Stand-in for the maker's library com.calnolio.common: IDECommunicationHandler with the members the project calls, values held in memory.
package com.calnolio.common.ide.external;

public enum IDECommunicationHandler {
	NO_COMMUNICATION_HANDLER;

	public void shutdown(boolean a0) {
	}

	public void sendDebugPacket(com.calnolio.common.ide.execution.IDESessionKeyDebugPacket a0) {
	}

	public Object sendDebugPacket(com.calnolio.common.ide.external.LogDebugPacket a0) {
		return null;
	}
}
