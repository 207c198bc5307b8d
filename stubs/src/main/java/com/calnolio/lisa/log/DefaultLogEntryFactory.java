// Stand-in for the maker's library com.calnolio.lisa.log: makes the log entries of the logger.
package com.calnolio.lisa.log;

import ln.base_data.Data;
import ln.xml.LNElement;

public class DefaultLogEntryFactory {

	private final boolean test;

	private DefaultLogEntryFactory(boolean test) {
		this.test = test;
	}

	/** The factory for tests and tools run outside the server. */
	public static DefaultLogEntryFactory forTest() {
		return new DefaultLogEntryFactory(true);
	}

}
