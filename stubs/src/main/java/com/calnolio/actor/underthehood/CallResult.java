// Stand-in for the maker's library com.calnolio.actor: a started call: its promise and how to write its result.
package com.calnolio.actor.underthehood;

import com.calnolio.actor.async.Promise;

public final class CallResult {

	private final Promise<?> promise;
	private final ActorApiContext.EventWriter resultWriter;

	private CallResult(Promise<?> promise, ActorApiContext.EventWriter resultWriter) {
		this.promise = promise;
		this.resultWriter = resultWriter;
	}

	/** The writer is null for operations without a result. */
	public static CallResult of(Promise<?> promise, ActorApiContext.EventWriter resultWriter) {
		return new CallResult(promise, resultWriter);
	}

	@SuppressWarnings("unchecked")
	public Promise<Object> promise() {
		return (Promise<Object>) promise;
	}

	public ActorApiContext.EventWriter resultWriter() {
		return resultWriter;
	}
}
