// Stand-in for the maker's library com.calnolio.actor: a promise completed later by whoever holds it.
package com.calnolio.actor.async;

import java.util.concurrent.CompletableFuture;

public class PendingPromise<T> extends Promise<T> {

	public PendingPromise() {
		super(new CompletableFuture<>());
	}

	public boolean ok(T value) {
		return future.complete(value);
	}

	public boolean fail(Failure failure) {
		return future.completeExceptionally(new FailureException(failure));
	}
}
