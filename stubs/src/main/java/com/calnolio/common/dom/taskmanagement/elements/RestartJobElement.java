// Stand-in for the maker's library com.calnolio.common: RestartJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class RestartJobElement extends AbstractJobElement {

	public Object getEditController() {
		return null;
	}

	public void setSoftwareUpdateToNextReleaseTrain(Object a0, boolean a1) {
	}

	public void setSoftwareUpdateToNonLTS(Object a0, boolean a1) {
	}

	public boolean isActivated() {
		return false;
	}
}
