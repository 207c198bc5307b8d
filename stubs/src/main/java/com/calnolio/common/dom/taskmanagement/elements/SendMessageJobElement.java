// Stand-in for the maker's library com.calnolio.common: SendMessageJobElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class SendMessageJobElement extends AbstractJobElement {

	/** Whether the message goes to the database by name (listed in "individualDatabases", not to all databases). */
	public boolean usesModelKey(ln.imdb.string.ModelKey a0) {
		return listsModelKey("individualDatabases", a0);
	}

	/** A database was renamed: its key in "individualDatabases" is replaced. */
	public void updateModelKey(ln.imdb.string.ModelKey a0, ln.imdb.string.ModelKey a1) {
		replaceModelKey("individualDatabases", a0, a1);
	}
}
