// Stand-in for the maker's library ln.application: base of a component: start, prepare-stop and stop run once each, in that order.
package ln.application;

public abstract class AbstractApplicationComponent<T> implements ApplicationComponent {

	private volatile String status = "created";

	protected AbstractApplicationComponent() {
	}

	@Override
	public final synchronized void start() {
		status = "starting";
		executeStart();
		status = "running";
	}

	@Override
	public final synchronized void prepareStop() {
		if ("running".equals(status)) {
			status = "stopping";
			executePrepareStop();
		}
	}

	@Override
	public final synchronized void stop() {
		if ("running".equals(status) || "stopping".equals(status)) {
			executeStop();
			status = "stopped";
		}
	}

	@Override
	public String getStatus() {
		return status;
	}

	protected abstract void executeStart();

	protected abstract void executePrepareStop();

	protected abstract void executeStop();
}
