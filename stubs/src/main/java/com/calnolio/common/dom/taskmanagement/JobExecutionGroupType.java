// Stand-in for the maker's library com.calnolio.common: JobExecutionGroupType, kept in memory.
package com.calnolio.common.dom.taskmanagement;

public enum JobExecutionGroupType {
	EXCLUSIVE, PARALLEL;
}
