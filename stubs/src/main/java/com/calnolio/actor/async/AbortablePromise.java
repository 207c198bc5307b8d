// Stand-in for the maker's library com.calnolio.actor: a pending promise that can be aborted; abort fails it with reason ABORTED and runs the abort handler.
package com.calnolio.actor.async;

public class AbortablePromise<T> extends PendingPromise<T> {

	private final Runnable onAbort;

	/** onAbort is run once when abort() wins over the normal completion. */
	public AbortablePromise(Runnable onAbort) {
		this.onAbort = onAbort;
	}

	public boolean abort() {
		boolean aborted = fail(Failure.ofReason(Failure.BasicReason.ABORTED, "aborted"));
		if (aborted) {
			onAbort.run();
		}
		return aborted;
	}
}
