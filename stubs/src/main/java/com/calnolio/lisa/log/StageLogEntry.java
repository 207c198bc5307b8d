// Stand-in for the maker's library com.calnolio.lisa.log: one line of the actor stage's log file as a log entry ("time severity category message", time in ms).
package com.calnolio.lisa.log;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.point.UTC_MS;
import ln.base_log.LogEntryIF;

public class StageLogEntry implements LogEntryIF {

	private final String line;
	private final UTC_MS time;
	private final String severity;
	private final String category;
	private final String message;

	public StageLogEntry(Object line) {
		this(String.valueOf(line));
	}

	public StageLogEntry(String line) {
		this.line = line;
		String[] p = line.trim().split("\\s+", 4);
		UTC_MS t;
		try {
			t = UTC_MS.valueOf(Long.parseLong(p[0]));
		} catch (NumberFormatException e) {
			t = UTC_MS.NIL;
		}
		boolean timed = !t.isNIL();
		this.time = t;
		this.severity = timed && p.length > 1 ? p[1] : "INFO";
		this.category = timed && p.length > 2 ? p[2] : "stage";
		this.message = timed ? (p.length > 3 ? p[3] : "") : line;
	}

	@Override
	public String getID() {
		return Integer.toHexString(line.hashCode());
	}

	@Override
	public UTC_MS getTime() {
		return time;
	}

	@Override
	public String getSeverity() {
		return severity;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public Data<?> getMessage() {
		return UIText.GLOBAL(message);
	}

	@Override
	public Throwable getException() {
		return null;
	}
}
