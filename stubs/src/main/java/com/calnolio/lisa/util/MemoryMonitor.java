// Stand-in for the maker's library com.calnolio.lisa.util: samples the used heap at a fixed interval and keeps its minimum and maximum.
package com.calnolio.lisa.util;

public class MemoryMonitor implements Runnable {

	/** The range of the used heap since the last clear. */
	public static final class Status {

		private final long minMB;
		private final long maxMB;

		Status(long minMB, long maxMB) {
			this.minMB = minMB;
			this.maxMB = maxMB;
		}

		public long getMinMB() {
			return minMB;
		}

		public long getMaxMB() {
			return maxMB;
		}
	}

	private final long intervalMillis;
	private volatile boolean stopped;
	private long min = Long.MAX_VALUE;
	private long max;

	public MemoryMonitor(long intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	@Override
	public void run() {
		while (!stopped) {
			sample();
			try {
				Thread.sleep(intervalMillis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private synchronized void sample() {
		Runtime rt = Runtime.getRuntime();
		long used = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
		min = Math.min(min, used);
		max = Math.max(max, used);
	}

	public void stop() {
		stopped = true;
	}

	public synchronized void clear() {
		min = Long.MAX_VALUE;
		max = 0;
	}

	public synchronized Status getStatus() {
		if (min == Long.MAX_VALUE) {
			sample();
		}
		return new Status(min, max);
	}
}
