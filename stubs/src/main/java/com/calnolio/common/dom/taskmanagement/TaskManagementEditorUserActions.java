// Stand-in for the maker's library com.calnolio.common: the constants of TaskManagementEditorUserActions that the project names.
package com.calnolio.common.dom.taskmanagement;

public enum TaskManagementEditorUserActions {
	JOB_EXECUTION_GROUP_VALIDATOR;
}
