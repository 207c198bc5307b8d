package com.calnolio.sarah.server.session;

/**
 * Base class for objects that carry a remote id.
 */
public abstract class RemoteAccessible {

	/**
	 * Is 0 until setRemoteId is called.
	 */
	private long remoteId;

	long getRemoteId() {
		return this.remoteId;
	}

	void setRemoteId(long id) {
		this.remoteId = id;
	}

}
