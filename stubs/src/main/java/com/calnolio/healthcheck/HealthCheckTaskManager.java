// Stand-in for the maker's library com.calnolio.healthcheck: runs the health check tasks once or repeatedly (delays in seconds) on its own threads.
package com.calnolio.healthcheck;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import com.calnolio.healthcheck.model.HealthCheckTask;

public class HealthCheckTaskManager {

	private final ScheduledExecutorService executor;
	private final Map<HealthCheckTask, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

	public HealthCheckTaskManager(ThreadFactory threadFactory) {
		executor = Executors.newScheduledThreadPool(1, threadFactory);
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
