// Stand-in for the maker's library com.calnolio.common: JobExecutionGroupType with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement;

public enum JobExecutionGroupType {
	EXCLUSIVE, PARALLEL;
}
