// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger: the kind of a process log line, with the prefix it is written with.
package com.calnolio.lisa.widgets.processlogger;

public enum LogElementType {
	INFO(""), WARNING("WARNING: "), ERROR("ERROR: ");

	private final String prefix;

	LogElementType(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}
}
