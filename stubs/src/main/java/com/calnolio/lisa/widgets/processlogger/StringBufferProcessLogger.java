// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.processlogger;

public class StringBufferProcessLogger extends ProcessLogger {

	public StringBufferProcessLogger(com.calnolio.lisa.widgets.processlogger.LogElementUpdater a, com.calnolio.lisa.widgets.processlogger.ProcessLogElement b, com.calnolio.lisa.util.interrupt.UserAbortController c) {
	}
}
