// Stand-in for the maker's library com.calnolio.identifiable: the key of a step that runs after an XML import.
package com.calnolio.identifiable.database.model.util;

public interface ImportHandlerKey {

	/** Runs the step; keys without a step of their own do nothing. */
	default void execute() {
	}
}
