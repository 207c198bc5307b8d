// Stand-in for the maker's library com.calnolio.common: TaskManagementEditorUserActions with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement;

public enum TaskManagementEditorUserActions {
	JOB_EXECUTION_GROUP_VALIDATOR;
}
