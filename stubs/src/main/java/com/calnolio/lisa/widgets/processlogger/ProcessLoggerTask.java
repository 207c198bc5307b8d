// Stand-in for the maker's library com.calnolio.lisa.widgets: a task that logs into its own process logger and can be aborted by the user (its interruptables are interrupted).
package com.calnolio.lisa.widgets.processlogger;

public abstract class ProcessLoggerTask<T extends ProcessLogger> extends ProcessLogger {

	private final java.util.List<ln.source.api.Interruptable> interruptables = new java.util.concurrent.CopyOnWriteArrayList<>();

	protected ProcessLoggerTask() {
		super(null, new ProcessLogElement(null, false, ln.base_data.text.Text.NIL), new com.calnolio.lisa.util.interrupt.UserAbortController(true));
		getUserAbortController().addAbortListener(() -> interruptables.forEach(ln.source.api.Interruptable::interrupt));
	}

	/** The work of the task; it logs into this logger. */
	public abstract void execute() throws com.calnolio.lisa.util.interrupt.UserAbortedException;

	/** Interrupted when the user aborts the task. */
	public void addInterruptable(ln.source.api.Interruptable interruptable) {
		interruptables.add(interruptable);
	}
}
