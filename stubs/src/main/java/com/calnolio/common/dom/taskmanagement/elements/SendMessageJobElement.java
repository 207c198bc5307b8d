// Stand-in for the maker's library com.calnolio.common: SendMessageJobElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class SendMessageJobElement extends AbstractJobElement {

	/** Whether the message goes to the database by name (listed in "individualDatabases", not to all databases). */
	public boolean usesModelKey(ln.imdb.string.ModelKey modelKey) {
		return listsModelKey("individualDatabases", modelKey);
	}

	/** A database was renamed: its key in "individualDatabases" is replaced. */
	public void updateModelKey(ln.imdb.string.ModelKey oldKey, ln.imdb.string.ModelKey newKey) {
		replaceModelKey("individualDatabases", oldKey, newKey);
	}
}
