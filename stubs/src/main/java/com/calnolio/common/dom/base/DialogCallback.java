// Stand-in for the maker's library com.calnolio.common: what the DOM editor dialog tells its opener: cancelled, committed, may it commit.
package com.calnolio.common.dom.base;

public interface DialogCallback<T> {

	void dialogCanceled();

	void dialogCommitted();

	/** Whether the dialog may close with OK; the context is the dialog's own. */
	boolean canCommit(T uiContext);
}
