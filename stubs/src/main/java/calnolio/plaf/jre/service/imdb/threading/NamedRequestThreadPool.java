// Stand-in for the maker's library calnolio.plaf.jre.service.imdb.threading: a pool of daemon threads with a common name prefix (a JDK ThreadPoolExecutor).
package calnolio.plaf.jre.service.imdb.threading;

import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedRequestThreadPool {

	private final ThreadPoolExecutor executor;

	/** Core threads are kept; with the unbounded queue no more than initialPoolSize threads run (maxPoolSize is kept as the bound). */
	public NamedRequestThreadPool(int initialPoolSize, int maxPoolSize, String threadName) {
		AtomicInteger count = new AtomicInteger();
		executor = new ThreadPoolExecutor(initialPoolSize, Math.max(initialPoolSize, maxPoolSize), 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<>(), r -> {
					Thread t = new Thread(r, threadName + "-" + count.incrementAndGet());
					t.setDaemon(true);
					return t;
				});
	}

	public int getCorePoolSize() {
		return executor.getCorePoolSize();
	}

	/** A completion service whose tasks run in this pool. */
	protected <V> CompletionService<V> createCompletionService() {
		return new ExecutorCompletionService<>(executor);
	}
}
