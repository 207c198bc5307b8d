// Stand-in for the maker's library com.calnolio.lisa.widgets: hands the status of a running task on to its please-wait dialog: keeps the last status.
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
