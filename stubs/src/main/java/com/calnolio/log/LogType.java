// Stand-in for the maker's library com.calnolio.log: LogType, kept in memory.
package com.calnolio.log;

public enum LogType {
	DEFECT;
}
