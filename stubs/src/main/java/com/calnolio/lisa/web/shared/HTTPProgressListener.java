// Stand-in for the maker's library com.calnolio.lisa.web: is told how far a transfer has got, every step bytes.
package com.calnolio.lisa.web.shared;

import com.calnolio.lisa.util.status.StatusListener;

public abstract class HTTPProgressListener {

	private final StatusListener statusListener;
	private final int step;

	protected HTTPProgressListener(StatusListener statusListener, int step) {
		this.statusListener = statusListener;
		this.step = step;
	}

	public StatusListener getStatusListener() {
		return statusListener;
	}

	public abstract void progressMade(long step, long current);
}
