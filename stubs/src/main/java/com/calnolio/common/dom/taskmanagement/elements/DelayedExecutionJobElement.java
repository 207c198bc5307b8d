// Stand-in for the maker's library com.calnolio.common: DelayedExecutionJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class DelayedExecutionJobElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {

	public static final String TimeLimitOption = "TimeLimitOption";

	public static final String ELEMENT_NAME = "ELEMENT_NAME";

	public boolean isActivated() {
		return false;
	}

	public java.util.List<com.calnolio.common.dom.taskmanagement.JobExecutionConfig> containsModelKey(ln.imdb.string.ModelKey a0) {
		return null;
	}

	public enum TimeLimitOption {
		DURATION, POINT_OF_TIME
	}
}
