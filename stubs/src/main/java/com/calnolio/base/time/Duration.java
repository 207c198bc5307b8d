// Stand-in for the maker's library com.calnolio.base: a length of time, given in seconds.
package com.calnolio.base.time;

public final class Duration {

	private final java.time.Duration duration;

	private Duration(java.time.Duration duration) {
		this.duration = duration;
	}

	public static Duration of(long seconds) {
		return new Duration(java.time.Duration.ofSeconds(seconds));
	}

	public static Duration ofMillis(long millis) {
		return new Duration(java.time.Duration.ofMillis(millis));
	}

	public long toMillis() {
		return duration.toMillis();
	}

	public java.time.Duration toJdkDuration() {
		return duration;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Duration && duration.equals(((Duration) obj).duration);
	}

	@Override
	public int hashCode() {
		return duration.hashCode();
	}

	@Override
	public String toString() {
		return duration.toString();
	}
}
