// Stand-in for the maker's library com.calnolio.api: ProcessLoggerWriteAccess with the members the project calls, values held in memory.
package com.calnolio.api.processlogger;

public interface ProcessLoggerWriteAccess {

	com.calnolio.actor.async.Promise<java.lang.String> createProcessLogger();

	com.calnolio.api.processlogger.ProcessLoggerProxy getProcessLogger(java.lang.String processLoggerId);
}
