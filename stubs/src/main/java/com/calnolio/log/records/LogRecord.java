// Stand-in for the maker's library com.calnolio.log: the severities of a log record (green, yellow, red flag).
package com.calnolio.log.records;

public class LogRecord {


	public enum Severity {
		GREEN_FLAG, YELLOW_FLAG, RED_FLAG
	}
}
