// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger: logs a process and its sub-processes as a tree of log elements.
package com.calnolio.lisa.widgets.processlogger;

import java.util.function.Supplier;

import com.calnolio.lisa.util.interrupt.UserAbortController;

import ln.base_data.Data;
import ln.base_data.text.Text;

public class ProcessLogger {

	public static final ProcessLogger EMPTY = new ProcessLogger(null, new ProcessLogElement(null, false, Text.NIL), null);

	private final LogElementUpdater updater;
	private final ProcessLogElement element;
	private final UserAbortController abortController;
	private Data<?> debugDetails;
	private volatile Data<?> progress;

	public ProcessLogger(LogElementUpdater updater, ProcessLogElement element, UserAbortController abortController) {
		this.updater = updater;
		this.element = element;
		this.abortController = abortController;
	}

	public ProcessLogElement getProcessLogElement() {
		return element;
	}

	public UserAbortController getUserAbortController() {
		return abortController;
	}

	public long getRootStartTime() {
		return element.getRootStartTime();
	}

	public ProcessLogger logProcess(Data<?> processName) {
		return doLogProcess(false, processName);
	}

	protected ProcessLogger doLogProcess(boolean details, Data processName) {
		ProcessLogElement child = new ProcessLogElement(element, details, processName);
		changed();
		return createProcessLogger(updater, child, abortController);
	}

	protected ProcessLogger createProcessLogger(LogElementUpdater updater, ProcessLogElement logElement, UserAbortController abortController) {
		return new ProcessLogger(updater, logElement, abortController);
	}

	protected void doLogMessage(LogElementType type, Data msgDetails, Data msgSummary) {
		element.addMessage(type, msgSummary, msgDetails);
		changed();
	}

	private void changed() {
		if (updater != null) {
			updater.elementChanged(element);
		}
	}

	/** Logs the message; throws UserAbortedException if the user has asked to abort the process. */
	public void logInfo(Data<?> message) throws com.calnolio.lisa.util.interrupt.UserAbortedException {
		doLogMessage(LogElementType.INFO, message, message);
		if (abortController != null) {
			abortController.checkUserAborted();
		}
	}

	public void logInfoWithDebugDetails(Data<?> message, Data<?> details) throws com.calnolio.lisa.util.interrupt.UserAbortedException {
		doLogMessage(LogElementType.INFO, details, message);
		if (abortController != null) {
			abortController.checkUserAborted();
		}
	}

	public void logDebug(Data<?> message) {
		doLogMessage(LogElementType.INFO, message, message);
	}

	public void logDebugWithDebugDetails(Data<?> message, Data<?> details) {
		doLogMessage(LogElementType.INFO, details, message);
	}

	/** Logs the message; throws UserAbortedException if the user has asked to abort the process. */
	public void logWarning(Data<?> message) throws com.calnolio.lisa.util.interrupt.UserAbortedException {
		doLogMessage(LogElementType.WARNING, message, message);
		if (abortController != null) {
			abortController.checkUserAborted();
		}
	}

	public void logWarningWithDebugDetails(Data<?> message, Data<?> details) {
		doLogMessage(LogElementType.WARNING, details, message);
	}

	public void logError(Data<?> message) {
		doLogMessage(LogElementType.ERROR, message, message);
	}

	public void logErrorWithDebugDetails(Data<?> message, Data<?> details) {
		doLogMessage(LogElementType.ERROR, details, message);
	}

	public void logError(Throwable t) {
		Data<?> message = Text.valueOf(String.valueOf(t.getMessage() == null ? t : t.getMessage()));
		doLogMessage(LogElementType.ERROR, Text.valueOf(t.toString()), message);
	}

	public void logError(Throwable t, Data<?> message) {
		doLogMessage(LogElementType.ERROR, Text.valueOf(t.toString()), message);
	}

	public void setDebugDetails(Data<?> debugDetails) {
		this.debugDetails = debugDetails;
	}

	public Data<?> getDebugDetails() {
		return debugDetails;
	}

	public void updateProgress(Supplier<? extends Data<?>> progress) {
		this.progress = progress.get();
		changed();
	}

	/** Marks the process as started now. */
	public void start() {
		element.start(System.currentTimeMillis());
		changed();
	}

	public void stop() {
		element.stopThis(System.currentTimeMillis());
		changed();
	}
}
