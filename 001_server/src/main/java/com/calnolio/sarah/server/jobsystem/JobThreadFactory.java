/*
 * Creates JobExecutorThread instances, naming each with a running counter. Each thread gets a
 * handler that logs any uncaught exception as fatal.
 */
package com.calnolio.sarah.server.jobsystem;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;

/**
 * Factory for {@link JobExecutorThread}.
 */
class JobThreadFactory implements ThreadFactory {
  @Override
  public Thread newThread(Runnable r) {
    // The counter is read before it is incremented, so the first thread is named "(0)".
    JobExecutorThread thread = new JobExecutorThread(r, "Job System Execution Thread (" + threadCounter + ")");
    thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

      @Override
      public void uncaughtException(Thread t, Throwable e) {
        Logger.fatal((Data) TextBlock.safeValueOf("Thread " + t + " caught exception"), e);
      }
    });
    threadCounter.incrementAndGet();
    return thread;
  }

  private final AtomicInteger threadCounter = new AtomicInteger(0);
}
