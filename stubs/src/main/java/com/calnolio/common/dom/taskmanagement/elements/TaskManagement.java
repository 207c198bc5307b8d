// Stand-in for the maker's library com.calnolio.common: TaskManagement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class TaskManagement extends com.calnolio.common.dom.base.node.AbstractDOMNode {

	public Object getSelectedLanguage() {
		return null;
	}

	public Object getExecutionGroupRootElement() {
		return null;
	}

	public com.calnolio.common.dom.taskmanagement.elements.ConnectionRootElement getConnectionRootElement() {
		return null;
	}


	public Object getLeastAvailableVersion() {
		return null;
	}
}
