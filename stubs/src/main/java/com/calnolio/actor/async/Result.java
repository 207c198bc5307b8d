// Stand-in for the maker's library com.calnolio.actor: the outcome of an operation waited for: its value or its failure.
package com.calnolio.actor.async;

public final class Result<T> {

	private final T value;
	private final Failure failure;

	private Result(T value, Failure failure) {
		this.value = value;
		this.failure = failure;
	}

	public static <T> Result<T> ok(T value) {
		return new Result<>(value, null);
	}

	public static <T> Result<T> failed(Failure failure) {
		return new Result<>(null, failure);
	}

	public boolean isFailed() {
		return failure != null;
	}

	public Failure failure() {
		return failure;
	}

	/** The value; a failed result throws. */
	public T value() {
		if (failure != null) {
			throw new UnhandledFailureException(failure.toString());
		}
		return value;
	}
}
