// Stand-in for the maker's library ln.base_log: runs steps one after another; a step that throws is logged and the next still runs.
package ln.base_log.execute;

import ln.base_log.Logger;

public final class RobustRunnableExecutor {

	private RobustRunnableExecutor() {
	}

	public static RobustRunnableExecutor startExecuteButDontThrow(Runnable runnable) {
		return new RobustRunnableExecutor().executeButDontThrow(runnable);
	}

	public RobustRunnableExecutor executeButDontThrow(Runnable runnable) {
		try {
			runnable.run();
		} catch (RuntimeException | Error e) {
			Logger.fatal(e);
		}
		return this;
	}
}
