// Stand-in for the maker's library com.calnolio.log: the kinds of records of the actor stage's log: defects, and actors started and stopped.
package com.calnolio.log;

public enum LogType {
	DEFECT, LIFECYCLE;
}
