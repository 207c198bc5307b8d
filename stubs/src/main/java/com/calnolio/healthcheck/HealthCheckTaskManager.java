// Stand-in for the maker's library com.calnolio.healthcheck: runs the health check tasks once or repeatedly (delays in seconds) on its own threads.
package com.calnolio.healthcheck;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import com.calnolio.healthcheck.model.HealthCheckTask;

public class HealthCheckTaskManager {

	private final ScheduledThreadPoolExecutor executor;
	private final Map<HealthCheckTask, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

	public HealthCheckTaskManager(ThreadFactory threadFactory) {
		executor = new ScheduledThreadPoolExecutor(1, threadFactory);
		// Stopped tasks leave the queue and an idle thread ends, so no thread outlives the tasks.
		executor.setRemoveOnCancelPolicy(true);
		executor.setKeepAliveTime(1L, TimeUnit.SECONDS);
		executor.allowCoreThreadTimeOut(true);
	}

	public void scheduleTask(HealthCheckTask task) {
		scheduleTask(task, 0L);
	}

	public void scheduleTask(HealthCheckTask task, long delaySeconds) {
		scheduled.put(task, executor.schedule(task, delaySeconds, TimeUnit.SECONDS));
	}

	public void scheduleRepeatingTask(HealthCheckTask task, long periodSeconds, long initialDelaySeconds) {
		scheduled.put(task, executor.scheduleAtFixedRate(task, initialDelaySeconds, Math.max(1L, periodSeconds),
				TimeUnit.SECONDS));
	}

	public void stopTask(HealthCheckTask task) {
		ScheduledFuture<?> future = scheduled.remove(task);
		if (future != null) {
			future.cancel(false);
		}
	}

	public void shutdown() {
		executor.shutdownNow();
	}
}
