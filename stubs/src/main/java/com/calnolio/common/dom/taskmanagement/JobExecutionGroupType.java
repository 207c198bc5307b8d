// Stand-in for the maker's library com.calnolio.common: the constants of JobExecutionGroupType that the project names.
package com.calnolio.common.dom.taskmanagement;

public enum JobExecutionGroupType {
	EXCLUSIVE, PARALLEL;
}
