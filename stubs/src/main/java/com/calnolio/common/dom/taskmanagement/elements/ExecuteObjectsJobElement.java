// Stand-in for the maker's library com.calnolio.common: ExecuteObjectsJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class ExecuteObjectsJobElement extends AbstractJobElement {

	public static class AutoExecutableConfigContainer {
	}
}
