// Stand-in for the maker's library com.calnolio.common: JobExecutionGroupElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class JobExecutionGroupElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {

	public com.calnolio.common.dom.taskmanagement.JobExecutionGroupType getType() {
		return (com.calnolio.common.dom.taskmanagement.JobExecutionGroupType) getValue("type");
	}



	public Object addChild(Object context, com.calnolio.common.dom.taskmanagement.elements.JobMapElement jobMap) {
		super.addChild(context, jobMap);
		return jobMap;
	}
}
