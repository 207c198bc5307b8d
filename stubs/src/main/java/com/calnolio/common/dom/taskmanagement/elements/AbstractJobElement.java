// Stand-in for the maker's library com.calnolio.common: AbstractJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class AbstractJobElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {

	public boolean isActivated() {
		return false;
	}

	public java.util.Map<java.lang.String, java.lang.Object> getExecutionParameters() {
		return null;
	}


	public Object getDebugDetails() {
		return null;
	}
}
