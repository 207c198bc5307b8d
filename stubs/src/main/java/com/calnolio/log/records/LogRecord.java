// Stand-in for the maker's library com.calnolio.log: LogRecord with the members the project calls, values held in memory.
package com.calnolio.log.records;

public class LogRecord {


	public enum Severity {
		GREEN_FLAG, YELLOW_FLAG, RED_FLAG
	}
}
