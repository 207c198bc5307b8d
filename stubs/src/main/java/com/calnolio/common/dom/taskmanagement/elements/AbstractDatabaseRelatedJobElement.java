// Stand-in for the maker's library com.calnolio.common: AbstractDatabaseRelatedJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class AbstractDatabaseRelatedJobElement extends AbstractJobElement {

	public boolean usesModelKey(ln.imdb.string.ModelKey a0) {
		return false;
	}

	public void updateModelKey(ln.imdb.string.ModelKey a0, ln.imdb.string.ModelKey a1) {
	}
}
