/*
 * Runs a dispatch task once per second on a single scheduled thread; each run copies the non-empty
 * execution groups into a priority queue and keeps activating the head group's next job while that
 * job is due. Each activation receives a semaphore with Integer.MAX_VALUE permits. The semaphore
 * and executor exist only after start, and the factory records the thread it creates so
 * isDispatchThread can recognise it. stop shuts the executor down under the shared lock, then
 * joins that thread.
 */
package com.calnolio.sarah.server.jobsystem;

import java.util.PriorityQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import ln.base_concurrency.ThreadPoolThreadFactory;
import ln.base_data.time.point.DateTime;
import ln.base_log.Logger;

/**
 * Dispatches jobs by periodically activating the due jobs of the non-empty {@link JobExecutionGroup}s, passing the
 * shared {@link Semaphore} to {@link JobQueue#activateNextJob}.
 */
@SuppressWarnings("NullAway")
final class JobDispatcher {
  private static final long DISPATCH_INTERVAL_MILLIS = 1000L;

  private ScheduledExecutorService executor;
  /**
   * Volatile because it is written on the executor's thread in newThread and read from other
   * threads.
   */
  private volatile Thread dispatchThread;

  private final Lock lock;
  private Semaphore semaphore;

  private boolean running = false;

  JobDispatcher(Lock lock) {
    this.lock = lock;
  }

  boolean isDispatchThread() {
    return Thread.currentThread().equals(dispatchThread);
  }

  boolean isRunning() {
    return running;
  }

  void start() {
    // A new semaphore is created on every start.
    semaphore = new Semaphore(Integer.MAX_VALUE);
    executor = Executors.newSingleThreadScheduledExecutor(new ThreadPoolThreadFactory("Job dispatching thread") {
      @Override
      public Thread newThread(Runnable runnable) {
        Thread thread = super.newThread(runnable);
        dispatchThread = thread;

        return thread;
      }
    });
    executor.scheduleAtFixedRate(dispatchTask, 0, DISPATCH_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);

    running = true;
  }

  void stop(boolean cancelIfRunning) {
    lock.lock();

    try {
      if(executor == null) return;

      if(cancelIfRunning) {
        executor.shutdownNow();
      } else {
        executor.shutdown();
      }
    } finally {
      running = false;
      lock.unlock();

      // Joining from the dispatch thread itself would wait forever, so it is skipped there; the
      // join happens after the lock is released.
      if (!isDispatchThread() && dispatchThread != null) {
        try {
          dispatchThread.join();
        } catch (InterruptedException e) {
          // ignore
        }
      }

      dispatchThread = null;
    }
  }

  private final Runnable dispatchTask = new Runnable() {
    @Override
    public void run() {
      if(executor == null || executor.isShutdown()) { return; }

      try {
        PriorityQueue<JobExecutionGroup> queues = new PriorityQueue<>(JobSystemControl.getInstance().getExecutionGroupPool().getNonEmptyGroups());
        while (!queues.isEmpty()) {
          JobExecutionGroup queue = queues.poll();
          JobQueue jobQueue = queue.getQueue();
          // Stop as soon as the earliest scheduled job of a group is not due yet. A job enqueued
          // concurrently by another thread may make this check slightly stale.
          if (jobQueue.getEarliestScheduledTime().compareTo(DateTime.now()) > 0) {
            return;
          }

          jobQueue.activateNextJob(semaphore);

          if (jobQueue.hasJobs()) {
            // Re-offered so the group's next job is also checked in this same run.
            queues.offer(queue);
          }
        }
      } catch (Exception e) {
        // Catching here matters because a periodic task that throws gets no further runs from
        // scheduleAtFixedRate.
        Logger.fatal(e);
      }
    }
  };
}
