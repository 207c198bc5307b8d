// Stand-in for the maker's library com.calnolio.api: the level of an entry of a process log.
package com.calnolio.api.processlogger;

public enum ProcessLogLevel {
	DEBUG, INFO, WARNING, ERROR
}
