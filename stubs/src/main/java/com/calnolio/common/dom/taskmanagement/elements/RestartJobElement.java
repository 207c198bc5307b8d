// Stand-in for the maker's library com.calnolio.common: RestartJobElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class RestartJobElement extends AbstractJobElement {


	public void setSoftwareUpdateToNextReleaseTrain(Object context, boolean value) {
		setValue(context, "softwareUpdateToNextReleaseTrain", value);
	}

	public void setSoftwareUpdateToNonLTS(Object context, boolean value) {
		setValue(context, "softwareUpdateToNonLTS", value);
	}

	public boolean isActivated() {
		return Boolean.TRUE.equals(getValue("activated"));
	}
}
