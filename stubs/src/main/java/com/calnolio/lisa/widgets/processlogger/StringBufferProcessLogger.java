// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger: a process logger that also writes its lines into a text buffer.
package com.calnolio.lisa.widgets.processlogger;

import com.calnolio.lisa.util.interrupt.UserAbortController;

import ln.base_data.Data;
import ln.base_data.text.Text;

public class StringBufferProcessLogger extends ProcessLogger {

	private final StringBuffer buffer;

	public StringBufferProcessLogger() {
		this(new LogElementUpdater(), new ProcessLogElement(null, true, Text.valueOf("Root")), null);
	}

	public StringBufferProcessLogger(LogElementUpdater updater, ProcessLogElement element, UserAbortController abortController) {
		this(updater, element, abortController, new StringBuffer());
	}

	private StringBufferProcessLogger(LogElementUpdater updater, ProcessLogElement element, UserAbortController abortController, StringBuffer buffer) {
		super(updater, element, abortController);
		this.buffer = buffer;
	}

	@Override
	protected ProcessLogger createProcessLogger(LogElementUpdater updater, ProcessLogElement logElement, UserAbortController abortController) {
		return new StringBufferProcessLogger(updater, logElement, abortController, buffer);
	}

	@Override
	protected ProcessLogger doLogProcess(boolean details, Data processName) {
		buffer.append(processName).append('\n');
		return super.doLogProcess(details, processName);
	}

	@Override
	protected void doLogMessage(LogElementType type, Data msgDetails, Data msgSummary) {
		super.doLogMessage(type, msgDetails, msgSummary);
		buffer.append(type.getPrefix()).append(msgSummary).append('\n');
	}

	public String getText() {
		return buffer.toString();
	}
}
