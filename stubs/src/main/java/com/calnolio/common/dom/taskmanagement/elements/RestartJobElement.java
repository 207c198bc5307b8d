// Stand-in for the maker's library com.calnolio.common: RestartJobElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class RestartJobElement extends AbstractJobElement {


	public void setSoftwareUpdateToNextReleaseTrain(Object a0, boolean a1) {
		setValue(a0, "softwareUpdateToNextReleaseTrain", a1);
	}

	public void setSoftwareUpdateToNonLTS(Object a0, boolean a1) {
		setValue(a0, "softwareUpdateToNonLTS", a1);
	}

	public boolean isActivated() {
		return Boolean.TRUE.equals(getValue("activated"));
	}
}
