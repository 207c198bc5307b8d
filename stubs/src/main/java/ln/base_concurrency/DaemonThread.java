// Stand-in for the maker's library ln.base_concurrency: a thread that does not keep the process alive; its work is done in work(), whose failures are logged.
package ln.base_concurrency;

import ln.base_log.Logger;

public class DaemonThread extends Thread {

	public DaemonThread(String name) {
		super(name);
		setDaemon(true);
	}

	public DaemonThread(Runnable runnable, String name) {
		super(runnable, name);
		setDaemon(true);
	}

	@Override
	public final void run() {
		try {
			work();
		} catch (Exception e) {
			Logger.fatal(e);
		}
	}

	/** The work of the thread; without an override it runs the Runnable it was made with. */
	protected void work() throws Exception {
		super.run();
	}
}
