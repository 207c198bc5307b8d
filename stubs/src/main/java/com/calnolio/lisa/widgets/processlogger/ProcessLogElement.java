// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger: one process of a log: its name, times, messages, sub-processes and error level.
package com.calnolio.lisa.widgets.processlogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;

public class ProcessLogElement implements java.io.Serializable {

	/** One message of a process. */
	public static final class Message implements java.io.Serializable {
		public final LogElementType type;
		public final Data<?> summary;
		public final Data<?> details;

		Message(LogElementType type, Data<?> summary, Data<?> details) {
			this.type = type;
			this.summary = summary;
			this.details = details;
		}
	}

	private final ProcessLogElement parent;
	private final boolean details;
	private final Data<?> name;
	private long startTime = System.currentTimeMillis();
	private long stopTime;
	private final List<ProcessLogElement> children = new ArrayList<>();
	private final List<Message> messages = new ArrayList<>();
	private ProcessLoggerErrorLevel errorLevel = ProcessLoggerErrorLevel.OK;
	private boolean logErrorsAsWarning;

	public ProcessLogElement(ProcessLogElement parent, boolean details, Data<?> name) {
		this.parent = parent;
		this.details = details;
		this.name = name;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public ProcessLogElement getParent() {
		return parent;
	}

	public Data<?> getName() {
		return name;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getRootStartTime() {
		return parent == null ? startTime : parent.getRootStartTime();
	}

	/** (Re)starts this process at the given time. */
	public void start(long time) {
		this.startTime = time;
		this.stopTime = 0;
	}

	public void stopThis(long time) {
		this.stopTime = time;
	}

	/** Stops this process and all its sub-processes that still run. */
	public void stopAll(long time) {
		for (ProcessLogElement child : children) {
			child.stopAll(time);
		}
		if (stopTime == 0) {
			stopTime = time;
		}
	}

	public synchronized void addMessage(LogElementType type, Data<?> summary, Data<?> details) {
		messages.add(new Message(type, summary, details));
		ProcessLoggerErrorLevel level = type == LogElementType.ERROR ? (logErrorsAsWarning ? ProcessLoggerErrorLevel.WARNING : ProcessLoggerErrorLevel.ERROR)
				: type == LogElementType.WARNING ? ProcessLoggerErrorLevel.WARNING : ProcessLoggerErrorLevel.OK;
		if (level.isHigher(errorLevel)) {
			setErrorLevel(level);
		}
	}

	public synchronized List<Message> getMessages() {
		return new ArrayList<>(messages);
	}

	public List<ProcessLogElement> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public ProcessLoggerErrorLevel getErrorLevel() {
		return errorLevel;
	}

	/** Sets the level here and raises it in the parents. */
	public void setErrorLevel(ProcessLoggerErrorLevel errorLevel) {
		this.errorLevel = errorLevel;
		if (parent != null && errorLevel.isHigher(parent.errorLevel)) {
			parent.setErrorLevel(errorLevel);
		}
	}

	public void setLogErrorsAsWarning(boolean logErrorsAsWarning) {
		this.logErrorsAsWarning = logErrorsAsWarning;
	}
}
