// Stand-in for the maker's library ln.base_concurrency: the process's shared pool of worker threads.
package ln.base_concurrency;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool extends ThreadPoolExecutor {

	private static final ThreadPool INSTANCE = new ThreadPool("ThreadPool", Math.max(4, Runtime.getRuntime().availableProcessors() * 2),
			Math.max(4, Runtime.getRuntime().availableProcessors() * 2), 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(),
			new ThreadPoolThreadFactory("ThreadPool"));

	private final String name;

	public ThreadPool(String name, int coreSize, int maxSize, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue,
			ThreadFactory factory) {
		super(coreSize, maxSize, keepAlive, unit, queue, factory);
		this.name = name;
		allowCoreThreadTimeOut(true);
	}

	public static ThreadPool getInstance() {
		return INSTANCE;
	}

	public String getName() {
		return name;
	}

	/** Runs the task in the pool; a failure of the task is logged. */
	public Future<?> schedule(Runnable task) {
		return submit(logged(task));
	}

	private static Runnable logged(Runnable task) {
		return () -> {
			try {
				task.run();
			} catch (RuntimeException | Error e) {
				ln.base_log.Logger.fatal(e);
				throw e;
			}
		};
	}

	/** Runs the task in the pool at the lowest thread priority; a failure of the task is logged. */
	public Future<?> scheduleMinPriority(Runnable task) {
		return submit(logged(() -> {
			Thread t = Thread.currentThread();
			int old = t.getPriority();
			t.setPriority(Thread.MIN_PRIORITY);
			try {
				task.run();
			} finally {
				t.setPriority(old);
			}
		}));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public CompletionService createCompletionService() {
		return new ExecutorCompletionService(this);
	}
}
