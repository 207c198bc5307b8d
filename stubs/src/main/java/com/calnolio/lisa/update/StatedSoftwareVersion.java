// Stand-in for the maker's library com.calnolio.lisa.update: a software version offered for update, with its release state.
package com.calnolio.lisa.update;

import com.calnolio.lisa.util.SoftwareVersion;

public class StatedSoftwareVersion implements Comparable<StatedSoftwareVersion> {

	public enum State {
		AVAILABLE, RECOMMENDED, DEPRECATED, WITHDRAWN
	}

	private final SoftwareVersion softwareVersion;
	private final State state;

	public StatedSoftwareVersion(SoftwareVersion softwareVersion, State state) {
		this.softwareVersion = softwareVersion;
		this.state = state;
	}

	public SoftwareVersion getSoftwareVersion() {
		return softwareVersion;
	}

	public State getState() {
		return state;
	}

	@Override
	public int compareTo(StatedSoftwareVersion o) {
		return softwareVersion.compareTo(o.softwareVersion);
	}
}
