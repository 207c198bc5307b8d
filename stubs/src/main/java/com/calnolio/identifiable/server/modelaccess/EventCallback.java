// Stand-in for the maker's library com.calnolio.identifiable: collects the client updates of one database access and validates them on commit.
package com.calnolio.identifiable.server.modelaccess;

import com.calnolio.identifiable.shared.datamodel.EventCallbackValidatable;

public interface EventCallback {

	void add(EventCallbackValidatable validatable);

	void updateCompleted(EventCallbackValidatable validatable);

	void databaseAccessCommitted();

	/** Drops the collected updates; nothing to do by default. */
	default void databaseAccessAborted() {
	}

	boolean isEmpty();
}
