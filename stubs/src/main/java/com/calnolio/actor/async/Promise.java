// Stand-in for the maker's library com.calnolio.actor: the later result of an asynchronous operation, chained with then/catch steps (held in a CompletableFuture).
package com.calnolio.actor.async;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class Promise<T> {

	/** Carries a failure through the future. */
	static final class FailureException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		final Failure failure;

		FailureException(Failure failure) {
			super(failure.toString(), null, false, false);
			this.failure = failure;
		}
	}

	final CompletableFuture<T> future;

	Promise(CompletableFuture<T> future) {
		this.future = future;
	}

	public static <T> Promise<T> of(T value) {
		return new Promise<>(CompletableFuture.completedFuture(value));
	}

	public static Promise<Void> okVoid() {
		return of(null);
	}

	public static <T> Promise<T> failed(Failure failure) {
		CompletableFuture<T> future = new CompletableFuture<>();
		future.completeExceptionally(new FailureException(failure));
		return new Promise<>(future);
	}

	public static <T> PendingPromise<T> pending() {
		return new PendingPromise<>();
	}

	/** Completes when all given promises completed; fails with the first failure. */
	public static Promise<Void> all(Collection<? extends Promise<?>> promises) {
		CompletableFuture<?>[] futures = promises.stream().map(p -> p.future).toArray(CompletableFuture[]::new);
		return new Promise<>(CompletableFuture.allOf(futures));
	}

	static Failure failureOf(Throwable t) {
		while ((t instanceof CompletionException || t instanceof ExecutionException) && t.getCause() != null) {
			t = t.getCause();
		}
		return t instanceof FailureException ? ((FailureException) t).failure : Failure.of(t);
	}

	public <U> Promise<U> thenAwait(Function<? super T, Promise<U>> next) {
		return new Promise<>(future.thenCompose(v -> next.apply(v).future));
	}

	public <U> Promise<U> thenAwait(Supplier<Promise<U>> next) {
		return new Promise<>(future.thenCompose(v -> next.get().future));
	}

	public <U> Promise<U> thenMap(Function<? super T, U> mapper) {
		return new Promise<>(future.thenApply(mapper));
	}

	public <U> Promise<U> thenMap(Supplier<U> supplier) {
		return new Promise<>(future.thenApply(v -> supplier.get()));
	}

	/** Runs the step when this promise succeeded and keeps this promise's value. */
	public Promise<T> thenDontWait(Runnable step) {
		return new Promise<>(future.thenApply(v -> {
			step.run();
			return v;
		}));
	}

	/** Hands the value to the step when this promise succeeded and keeps this promise's value. */
	public Promise<T> thenDontWait(Consumer<? super T> step) {
		return new Promise<>(future.thenApply(v -> {
			step.accept(v);
			return v;
		}));
	}

	/** Runs the handler when this promise failed; the promise itself is unchanged. */
	public Promise<T> catchThenDontWait(Consumer<Failure> handler) {
		future.whenComplete((v, t) -> {
			if (t != null) {
				handler.accept(failureOf(t));
			}
		});
		return this;
	}

	public Promise<T> thenDontWait(Consumer<? super T> onOk, Consumer<Failure> onFailure) {
		future.whenComplete((v, t) -> {
			if (t == null) {
				onOk.accept(v);
			} else {
				onFailure.accept(failureOf(t));
			}
		});
		return this;
	}

	/** On failure, goes on with the promise the handler gives. */
	public Promise<T> catchThenAwait(Function<Failure, Promise<T>> handler) {
		return new Promise<>(future.handle((v, t) -> t == null ? of(v) : handler.apply(failureOf(t)))
				.thenCompose(p -> p.future));
	}

	/** Runs the step when the promise completed, succeeded or not. */
	public Promise<T> always(Runnable step) {
		return new Promise<>(future.whenComplete((v, t) -> step.run()));
	}

	/** A label for debugging; the promise itself is unchanged. */
	public Promise<T> comment() {
		return this;
	}

	public Promise<T> comment(String comment) {
		return this;
	}

	/** A label naming the code place that made the promise; the promise itself is unchanged. */
	public Promise<T> comment(Class<?> origin, String method, String file, int line) {
		return this;
	}

	public boolean isDone() {
		return future.isDone();
	}

	/** Waits at most the given time for the outcome. */
	public Result<T> await(long timeoutMs) {
		try {
			return Result.ok(future.get(timeoutMs, TimeUnit.MILLISECONDS));
		} catch (TimeoutException e) {
			return Result.failed(Failure.ofReason(Failure.BasicReason.TIMEOUT, "no result after " + timeoutMs + " ms"));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return Result.failed(Failure.ofReason(Failure.BasicReason.ABORTED, "interrupted"));
		} catch (ExecutionException e) {
			return Result.failed(failureOf(e));
		}
	}
}
