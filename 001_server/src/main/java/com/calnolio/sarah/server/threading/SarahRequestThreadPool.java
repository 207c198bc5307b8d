package com.calnolio.sarah.server.threading;

import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.threadpool.SarahRequestThreadPoolConfig;

import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ln.base_data.text.Text;
import ln.base_log.Logger;

import calnolio.plaf.jre.service.imdb.threading.NamedRequestThreadPool;

/**
 * SARAH's static thread pool allocated for handling requests.
 */
public class SarahRequestThreadPool extends NamedRequestThreadPool {


  /**
   * hide constructor to allow singleton pattern.
   *
   * @param initialPoolSize the initial pool size
   * @param maxPoolSize the maximum pool size
   */
  private SarahRequestThreadPool(int initialPoolSize, int maxPoolSize,
      String threadName) {
    super(initialPoolSize, maxPoolSize, threadName);
  }

  /**
   * Get singleton instance of {@link SarahRequestThreadPool}. Creates a new pool via
   * {@link SarahRequestThreadPool#SarahRequestThreadPool(int, int, String)}.
   *
   * @return the instance of this class
   */
  public static SarahRequestThreadPool getInstance() {
    // The holder idiom builds the pool on the first getInstance call, when the JVM initializes
    // InstanceHolder. Class initialization runs once and is thread-safe, so only one pool is
    // created.
    return InstanceHolder.INSTANCE;
  }

  /**
   * The holder class for this singleton-like implemented class.
   */
  private static final class InstanceHolder {
    private static SarahRequestThreadPool INSTANCE;

    static {
      INSTANCE = createInstance();
    }

    private static SarahRequestThreadPool createInstance() {
      // Defaults are assigned first so a failure while reading the config still leaves usable
      // sizes.
      int intitialSize = SarahRequestThreadPoolConfig.DEFAULT_CORE_POOL_SIZE;
      int maxSize = SarahRequestThreadPoolConfig.DEFAULT_MAX_POOL_SIZE;

      // Any exception from reading the config is logged and swallowed, so class initialization
      // never fails because of it.
      try {
        SarahRequestThreadPoolConfig poolConfig = ServerConfig.getInstance().getSarahRequestThreadPoolConfig();
        intitialSize = poolConfig.getCorePoolSize();
        maxSize = poolConfig.getMaxPoolSize();
      } catch (Exception e) {
        Text msg = Text.valueOf("could not read configured pool sizes. Will use default values for SarahRequestThreadPool.");
        Logger.fatal(msg, e);
      }

      return new SarahRequestThreadPool(intitialSize, maxSize, "SarahRequestThread");
    }
  }

  /**
   * Executes all the Tasks, modifies the results using the resultConsumer
   *
   * @param listOfTasks the tasks to be executed
   * @param resultConsumer the consumer of the tasks results
   * @param suggestedTasksPerThreadCount a goal value of how many tasks the pool could run on each thread
   * @param <R> the result type of the tasks
   */
  public <R> void executeTasks(List<Supplier<R>> listOfTasks, Consumer<R> resultConsumer,
      int suggestedTasksPerThreadCount) {
    // decide whether to process synchronously or asynchronously (fewer than two times
    // the given number of tasks are executed synchronously)
    if (listOfTasks.size() < 2*suggestedTasksPerThreadCount) {
      // Runs on the calling thread in list order. An empty list always lands here when the
      // suggested count is positive.
      listOfTasks.stream().map(Supplier::get).forEach(resultConsumer);

    } else {
      // get a completion service to run the tasks in the request thread pool
      CompletionService<List<R>> completionService = createCompletionService();

      // Determine processing threads count
      int processingThreadsCount = (int) Math
          .min(listOfTasks.size() / suggestedTasksPerThreadCount, getInstance().getCorePoolSize());

      // chunk the list of tasks into the appropriate number of chunks, as one thread per chunk
      // --> if the sub-list cannot be split evenly, the last sub-list gets the remaining elements
      int tasksPerThread = (int) Math.ceil(((double) listOfTasks.size()) / processingThreadsCount);
      // This holds because the thread count is at most size / suggested.
      assert tasksPerThread >= suggestedTasksPerThreadCount;

      int start = 0;
      int count = 0;
      while (start < listOfTasks.size()) {
        final int innerStart = start;
        final int innerEnd = Math.min(innerStart + tasksPerThread, listOfTasks.size());

        // Each chunk runs its tasks one after another on a single pool thread. innerStart and
        // innerEnd are final copies so the lambda can capture them.
        completionService.submit(() -> listOfTasks.subList(innerStart, innerEnd).stream()
            .map(Supplier::get).collect(Collectors.toList()));

        start = innerEnd;
        // count is the number of submitted chunks, so the wait loop takes exactly that many
        // futures.
        ++count;
      }

      // wait for all chunks to complete (if any kind of error occurs, rethrow it)
      while (count > 0) {
        try {
          // Chunks are consumed in completion order, not submission order; only the order within a
          // chunk is kept. resultConsumer always runs on the calling thread.
          Future<List<R>> completedFuture = completionService.take();
          List<R> results = completedFuture.get();
          results.forEach(resultConsumer);
          --count;
        } catch (InterruptedException e) {
          // The remaining chunks keep running, and results not yet taken never reach the consumer.
          throw new IllegalStateException(e);
        } catch (ExecutionException e) {
          // A RuntimeException from a task is rethrown as it is. Checked causes and Errors are
          // wrapped in IllegalStateException.
          if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
          } else {
            throw new IllegalStateException(e.getCause());
          }
        }
      }
    }
  }
}
