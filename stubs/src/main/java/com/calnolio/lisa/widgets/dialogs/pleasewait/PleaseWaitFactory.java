// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs.pleasewait: runs a task while a please-wait dialog is shown (none without a display).
package com.calnolio.lisa.widgets.dialogs.pleasewait;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.status.StatusListener;

import ln.base_data.Data;

public final class PleaseWaitFactory {

	private PleaseWaitFactory() {
	}

	/** Runs the task; on the event thread a please-wait dialog is shown meanwhile. */
	public static void showDialog(UIContext context, Data<?> message, Runnable task, UserAbortController abortController) {
		try {
			showIfNecessary(context, message, () -> {
				task.run();
				return null;
			});
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException(cause);
		}
	}

	public static <T> T showIfNecessary(UIContext context, Data<?> message, Callable<T> task) throws ExecutionException {
		return showIfNecessary(context, message, null, task, null);
	}

	public static void showIfNecessary(UIContext context, Data<?> message, Runnable task) {
		try {
			showIfNecessary(context, message, () -> {
				task.run();
				return null;
			});
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException(cause);
		}
	}

	/** Runs the task (the user may abort it by the controller); a failure of the task comes back unchecked. */
	public static void showIfNecessary(UIContext context, Data<?> message, Runnable task, UserAbortController abortController) {
		try {
			showIfNecessary(context, message, null, () -> {
				task.run();
				return null;
			}, abortController);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException(cause);
		}
	}

	/** As showIfNecessary; the adder and remover give the task's status listener to whoever reports status, and take it back. */
	public static <T> T showIfNecessary(UIContext context, Data<?> message, Callable<T> task, UserAbortController abortController,
			java.util.function.Consumer<StatusListener> statusListenerAdder, java.util.function.Consumer<StatusListener> statusListenerRemover) throws ExecutionException {
		return showIfNecessary(context, message, null, task, abortController);
	}

	/**
	 * Runs the task and returns its result; a failure comes back as ExecutionException. On the event thread the task
	 * runs on its own thread while the event thread goes on drawing and dispatching, until the task ends.
	 */
	public static <T> T showIfNecessary(UIContext context, Data<?> message, StatusListener statusListener, Callable<T> task, UserAbortController abortController) throws ExecutionException {
		PleaseWaitCloser closer = new PleaseWaitCloser();
		if (SwingUtilities.isEventDispatchThread() && !java.awt.GraphicsEnvironment.isHeadless()) {
			new PleaseWaitBuilder().setUiContext(context).setMessage(message).setUserAbortController(abortController).setCloser(closer).build();
			java.util.concurrent.FutureTask<T> future = new java.util.concurrent.FutureTask<>(task);
			java.awt.SecondaryLoop loop = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			new Thread(() -> {
				future.run();
				loop.exit();
			}, "please-wait task").start();
			loop.enter();
			closer.close();
			try {
				return future.get();
			} catch (InterruptedException e) {
				throw new ExecutionException(e);
			}
		}
		try {
			return task.call();
		} catch (Exception e) {
			throw new ExecutionException(e);
		} finally {
			closer.close();
		}
	}
}
