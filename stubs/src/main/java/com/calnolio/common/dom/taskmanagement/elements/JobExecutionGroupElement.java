// Stand-in for the maker's library com.calnolio.common: JobExecutionGroupElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class JobExecutionGroupElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {

	public com.calnolio.common.dom.taskmanagement.JobExecutionGroupType getType() {
		return null;
	}



	public Object addChild(Object a0, com.calnolio.common.dom.taskmanagement.elements.JobMapElement a1) {
		return null;
	}
}
