// Stand-in for the maker's library ln.ui_worker: runs a task off the Swing event thread and hands its result or failure to consumers on the event thread (a SwingWorker).
package ln.ui_worker;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.SwingWorker;

import ln.base_data.text.Name;

public final class UIWorkerExecutor {

	private UIWorkerExecutor() {
	}

	/** What the task sees of its worker. */
	public interface Context {

		boolean isCancelled();
	}

	@FunctionalInterface
	public interface Task<T> {

		T run(Context context) throws Exception;
	}

	public static <T> UIWorker<T> createUIWorker(Name name, Task<T> task) {
		return new UIWorker<>(name, task);
	}

	/** A named task with its consumers; start runs it. */
	public static final class UIWorker<T> {

		private final Name name;
		private final Task<T> task;
		private Consumer<? super T> resultConsumer = result -> {
		};
		private Consumer<? super Throwable> throwableConsumer = Throwable::printStackTrace;

		private UIWorker(Name name, Task<T> task) {
			this.name = name;
			this.task = task;
		}

		public UIWorker<T> withResultConsumer(Consumer<? super T> resultConsumer) {
			this.resultConsumer = resultConsumer;
			return this;
		}

		public UIWorker<T> withThrowableConsumer(Consumer<? super Throwable> throwableConsumer) {
			this.throwableConsumer = throwableConsumer;
			return this;
		}

		public void start() {
			new SwingWorker<T, Void>() {
				@Override
				protected T doInBackground() throws Exception {
					return task.run(this::isCancelled);
				}

				@Override
				protected void done() {
					T result;
					try {
						result = get();
					} catch (ExecutionException e) {
						throwableConsumer.accept(e.getCause());
						return;
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throwableConsumer.accept(e);
						return;
					}
					resultConsumer.accept(result);
				}
			}.execute();
		}
	}
}
