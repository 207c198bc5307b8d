// Stand-in for the maker's library com.calnolio.common: JobMapElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class JobMapElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {

	public void setTrigger(Object a0, com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger a1) {
	}

	public com.calnolio.common.dom.taskmanagement.elements.config.AbstractJobMapExecutionConfig getConfig() {
		return null;
	}

	public void setRecipients(Object a0, java.util.List<java.lang.String> a1) {
	}






	public java.util.List<java.lang.String> getRecipients() {
		return null;
	}

	public ln.base_data.other.UUID getUUID() {
		return null;
	}

	public com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger getTrigger() {
		return null;
	}

	public boolean isActivated() {
		return false;
	}




	public Object addChild(Object a0, com.calnolio.common.dom.taskmanagement.elements.RDBMSExportJobElement a1, int a2) {
		return null;
	}

	public JobMapElement(ln.base_data.other.UUID elementID) {
		super(elementID);
	}
}
