// Stand-in for the maker's library ln.base_util: sleeping and waiting without handling interrupts at each call.
package ln.base_util;

public final class ThreadUtil {

	private ThreadUtil() {
	}

	/** Sleeps; an interrupt ends the sleep early and stays set on the thread. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Waits on the monitor for at most the given time, ignoring an interrupt. */
	public static void waitDoNothingOnInterrupt(Object monitor, long millis) {
		synchronized (monitor) {
			try {
				monitor.wait(millis);
			} catch (InterruptedException e) {
				// ignored as the name says
			}
		}
	}
}
