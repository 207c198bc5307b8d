// Stand-in for the maker's library com.calnolio.common: AbstractDatabaseRelatedJobElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class AbstractDatabaseRelatedJobElement extends AbstractJobElement {

	/** Whether the job runs on the database by name (listed in "modelKeys", not on all databases). */
	public boolean usesModelKey(ln.imdb.string.ModelKey modelKey) {
		return listsModelKey("modelKeys", modelKey);
	}

	/** A database was renamed: its key in "modelKeys" is replaced. */
	public void updateModelKey(ln.imdb.string.ModelKey oldKey, ln.imdb.string.ModelKey newKey) {
		replaceModelKey("modelKeys", oldKey, newKey);
	}
}
