// Stand-in for the maker's library com.calnolio.log: LogType with the members the project calls, values held in memory.
package com.calnolio.log;

public enum LogType {
	DEFECT;
}
