// Stand-in for the maker's library com.calnolio.common: AbstractJobElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class AbstractJobElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {

	public boolean isActivated() {
		return Boolean.TRUE.equals(getValue("activated"));
	}

	public java.util.Map<java.lang.String, java.lang.Object> getExecutionParameters() {
		return null;
	}


	public ln.base_data.Data<?> getDebugDetails() {
		return null;
	}
}
