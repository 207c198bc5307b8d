// Stand-in for the maker's library com.calnolio.lisa.util: a status listener that ignores every message.
package com.calnolio.lisa.util.status;

public final class EmptyStatusListener implements StatusListener {

	public static final EmptyStatusListener INSTANCE = new EmptyStatusListener();

	private EmptyStatusListener() {
	}

	@Override
	public void statusChanged(Status status) {
	}
}
