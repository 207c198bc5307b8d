// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs.pleasewait: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs.pleasewait;

public class PleaseWaitStatusForwarder implements com.calnolio.lisa.util.status.StatusListener {

	private volatile com.calnolio.lisa.util.status.Status lastStatus;

	@Override
	public void statusChanged(com.calnolio.lisa.util.status.Status status) {
		lastStatus = status;
	}

	public com.calnolio.lisa.util.status.Status getLastStatus() {
		return lastStatus;
	}
}
