// Stand-in for the maker's library com.calnolio.base: a local date and time, kept as a java.time.LocalDateTime: now, ISO text, the instant in the system's time zone.
package com.calnolio.base.time;

public class LocalDateTime {

	private final java.time.LocalDateTime value;

	private LocalDateTime(java.time.LocalDateTime value) {
		this.value = value;
	}

	public static LocalDateTime now() {
		return new LocalDateTime(java.time.LocalDateTime.now());
	}

	public static LocalDateTime of(java.time.LocalDateTime value) {
		return new LocalDateTime(value);
	}

	@Override
	public String toString() {
		return value.toString();
	}

	/** The ISO-8601 text of the point in time. */
	public String encode() {
		return value.toString();
	}

	/** The point in time in the system's time zone. */
	public Instant toInstant() {
		return Instant.ofEpochMillis(value.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
	}
}
