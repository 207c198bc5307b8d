// Stand-in for the maker's library com.calnolio.common: RDBMSExportJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class RDBMSExportJobElement extends AbstractDatabaseRelatedJobElement {

	public static final String ELEMENT_NAME = "ELEMENT_NAME";

	public boolean usesModelKey(ln.imdb.string.ModelKey a0) {
		return false;
	}

	public static class RDBMSExportConfigContainer {
	}

	public void addRDBMSExportConfigContainer(Object a0) {
	}
}
