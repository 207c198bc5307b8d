// Stand-in for the maker's library com.calnolio.common: the XML document of a task management (root tag "TaskManagement").
package com.calnolio.common.dom.taskmanagement.xml;

import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.taskmanagement.elements.TaskManagement;

public class TaskManagementXMLStreamHandler extends DOMXMLStreamHandler<TaskManagement> {

	public TaskManagementXMLStreamHandler() {
		super("TaskManagement", TaskManagement.class);
	}
}
