// Stand-in for the maker's library com.calnolio.identifiable: an update sent to a client that becomes valid once its database access commits.
package com.calnolio.identifiable.shared.datamodel;

public interface EventCallbackValidatable {

	boolean isValid();

	void setValid(boolean valid);

	void abort();

	void addOneTimeAbortListener(AbortListener abortListener);

	interface AbortListener {

		void eventCallbackAborted();
	}
}
