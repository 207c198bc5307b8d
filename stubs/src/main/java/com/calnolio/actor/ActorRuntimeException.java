// Stand-in for the maker's library com.calnolio.actor: an actor operation failed where a caller waited for it.
package com.calnolio.actor;

import com.calnolio.actor.async.Failure;

public class ActorRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final transient Failure failure;

	public ActorRuntimeException(Failure failure) {
		super(String.valueOf(failure));
		this.failure = failure;
	}

	public Failure failure() {
		return failure;
	}
}
