// Stand-in for the maker's library com.calnolio.lisa.util: a flag the user sets to cancel a running operation, checked by the worker.
package com.calnolio.lisa.util.interrupt;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

public class UserAbortController {

	private final boolean enabled;
	private volatile boolean pleaseAbort;
	private final java.util.List<Runnable> abortListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	public UserAbortController(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Sets the flag and tells the listeners (once). */
	public void pleaseAbort() {
		synchronized (this) {
			if (pleaseAbort) {
				return;
			}
			pleaseAbort = true;
		}
		for (Runnable r : abortListeners) {
			r.run();
		}
	}

	/** The listener runs when the user asks to abort. */
	public void addAbortListener(Runnable listener) {
		abortListeners.add(listener);
	}

	public boolean isPleaseAbort() {
		return pleaseAbort;
	}

	public void checkUserAborted() throws UserAbortedException {
		if (pleaseAbort) {
			throw new UserAbortedException();
		}
	}

	public void checkAborted() throws UserAbortedException {
		checkUserAborted();
	}

	public void removeListeners() {
		abortListeners.clear();
	}

	/** Waits for the future, polling the abort flag; a failure of the future is turned into E by the given function. */
	public <T, E extends Exception> T awaitInterruptible(Future<T> future, Function<? super Throwable, ? extends E> failure)
			throws UserAbortedException, E {
		while (true) {
			checkUserAborted();
			try {
				return future.get(100, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				// poll again
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				future.cancel(true);
				throw new UserAbortedException();
			} catch (CancellationException e) {
				throw new UserAbortedException();
			} catch (ExecutionException e) {
				throw failure.apply(e.getCause());
			}
		}
	}
}
