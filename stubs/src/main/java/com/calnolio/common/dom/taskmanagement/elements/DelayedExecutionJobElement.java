// Stand-in for the maker's library com.calnolio.common: DelayedExecutionJobElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class DelayedExecutionJobElement extends AbstractJobElement {


	/** The name a new element of this kind gets. */
	public static final String ELEMENT_NAME = "Verzögerte Ausführung";

	public boolean isActivated() {
		return Boolean.TRUE.equals(getValue("activated"));
	}

	/** Whether the job processes the database: all databases ("useAllDatabases" true or unset), else those in "modelKeys". */
	public boolean containsModelKey(ln.imdb.string.ModelKey modelKey) {
		return !Boolean.FALSE.equals(getValue("useAllDatabases")) || listsModelKey("modelKeys", modelKey);
	}

	public enum TimeLimitOption {
		DURATION, POINT_OF_TIME
	}
}
