// Stand-in for the maker's library com.calnolio.common: tells the IDE (app designer) the model key and session of the client; both null clear it.
package com.calnolio.common.ide.execution;

import com.calnolio.common.ide.external.IDEDebugPacket;

public class IDESessionKeyDebugPacket implements IDEDebugPacket {

	private final String modelKey;
	private final String sessionID;

	public IDESessionKeyDebugPacket(String modelKey, String sessionID) {
		this.modelKey = modelKey;
		this.sessionID = sessionID;
	}

	public String getModelKey() {
		return modelKey;
	}

	public String getSessionID() {
		return sessionID;
	}

	@Override
	public String toLine() {
		return modelKey == null && sessionID == null ? "SESSION" : "SESSION " + modelKey + " " + sessionID;
	}
}
