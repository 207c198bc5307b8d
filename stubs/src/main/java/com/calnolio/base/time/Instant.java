// Stand-in for the maker's library com.calnolio.base: a point in time in milliseconds since 1970 (UTC).
package com.calnolio.base.time;

public final class Instant {

	private final long epochMillis;

	private Instant(long epochMillis) {
		this.epochMillis = epochMillis;
	}

	public static Instant ofEpochMillis(long epochMillis) {
		return new Instant(epochMillis);
	}

	public long epochMillis() {
		return epochMillis;
	}
}
