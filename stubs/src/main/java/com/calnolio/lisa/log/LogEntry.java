// Stand-in for the maker's library com.calnolio.lisa.log: one log entry (time, severity, category, message, maybe an XML element); its text form is one line.
package com.calnolio.lisa.log;

import java.util.UUID;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.point.UTC_MS;
import ln.base_log.LogEntryIF;
import ln.base_log.Logger;
import ln.xml.LNElement;

public class LogEntry implements LogEntryIF, java.io.Serializable {

	private final String id;
	private final UTC_MS time;
	private final String severity;
	private final String category;
	private final Data<?> message;
	private final transient LNElement element;
	private final Throwable exception;

	private LogEntry(String id, UTC_MS time, String severity, String category, Data<?> message, LNElement element, Throwable exception) {
		this.id = id;
		this.time = time;
		this.severity = severity;
		this.category = category;
		this.message = message;
		this.element = element;
		this.exception = exception;
	}

	/** Reads the one-line text form written by toPersistent. */
	public LogEntry(String persistent) {
		String[] p = persistent.split("\\|", 5);
		this.id = p[0];
		this.time = p.length > 1 && !p[1].isEmpty() ? UTC_MS.valueOf(Long.parseLong(p[1])) : UTC_MS.now();
		this.severity = p.length > 2 ? p[2] : Logger.INFO;
		this.category = p.length > 3 ? unescape(p[3]) : "";
		this.message = UIText.GLOBAL(p.length > 4 ? unescape(p[4]) : "");
		this.element = null;
		this.exception = null;
	}

	public static LogEntry create(String category, LNElement element) {
		return create(category, UIText.NIL, element);
	}

	public static LogEntry create(String category, Data<?> message, LNElement element) {
		String severity = category.startsWith("FATAL") ? Logger.FATAL
				: category.startsWith("WARNING") ? Logger.WARNING : category.startsWith("DEBUG") ? Logger.DEBUG : Logger.INFO;
		return new LogEntry(UUID.randomUUID().toString(), UTC_MS.now(), severity, category, message, element, null);
	}

	public String toPersistent() {
		return toPersistent(this);
	}

	/** The one-line text form of any log entry. */
	public static String toPersistent(LogEntryIF entry) {
		return entry.getID() + "|" + entry.getTime().toEpochMillis() + "|" + entry.getSeverity() + "|" + escape(entry.getCategory() == null ? "" : entry.getCategory())
				+ "|" + escape(String.valueOf(entry.getMessage()));
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("|", "\\p").replace("\r", "\\r").replace("\n", "\\n");
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'p' ? '|' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public LNElement getElement() {
		return element;
	}

	@Override
	public String getID() {
		return id;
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
		return message;
	}

	@Override
	public Throwable getException() {
		return exception;
	}

	@Override
	public String toString() {
		return toPersistent();
	}
}
