// Stand-in for the maker's library com.calnolio.api: the interface ProcessLoggerWriteAccess: the members that the project's classes implement or call, no state of its own.
package com.calnolio.api.processlogger;

public interface ProcessLoggerWriteAccess {

	com.calnolio.actor.async.Promise<java.lang.String> createProcessLogger();

	com.calnolio.api.processlogger.ProcessLoggerProxy getProcessLogger(java.lang.String processLoggerId);
}
