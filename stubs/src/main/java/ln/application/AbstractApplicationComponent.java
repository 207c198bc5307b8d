// Stand-in for the maker's library ln.application: base of a component: start, prepare-stop and stop run once each, in that order.
package ln.application;

public abstract class AbstractApplicationComponent<T> implements ApplicationComponent {

	private volatile String status = "created";

	protected AbstractApplicationComponent() {
	}

	@Override
	public final synchronized void start() {
		status = "starting";
		run(this::executeStart);
		status = "running";
	}

	@Override
	public final synchronized void prepareStop() {
		if ("running".equals(status)) {
			status = "stopping";
			run(this::executePrepareStop);
		}
	}

	@Override
	public final synchronized void stop() {
		if ("running".equals(status) || "stopping".equals(status)) {
			run(this::executeStop);
			status = "stopped";
		}
	}

	@Override
	public String getStatus() {
		return status;
	}

	protected abstract void executeStart() throws Exception;

	protected abstract void executePrepareStop() throws Exception;

	protected abstract void executeStop() throws Exception;

	private interface Step {
		void run() throws Exception;
	}

	private static void run(Step step) {
		try {
			step.run();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
