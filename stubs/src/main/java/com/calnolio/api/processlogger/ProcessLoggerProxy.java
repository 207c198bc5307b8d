// Stand-in for the maker's library com.calnolio.api: the interface ProcessLoggerProxy: the members that the project's classes implement or call, no state of its own.
package com.calnolio.api.processlogger;

public interface ProcessLoggerProxy {

	com.calnolio.actor.async.Promise<java.lang.Void> log(com.calnolio.api.processlogger.ProcessLogLevel level, java.lang.String message);

	com.calnolio.actor.async.Promise<java.lang.Void> log(com.calnolio.api.processlogger.ProcessLogLevel level, java.lang.String message, java.lang.String details);

	com.calnolio.actor.async.Promise<java.lang.Void> updateProgress(java.lang.String progress);

	com.calnolio.actor.async.Promise<java.lang.Void> setDebugDetails(java.lang.String details);

	com.calnolio.actor.async.Promise<java.lang.Void> addSubProcess(java.lang.String name);

	com.calnolio.actor.async.Promise<java.lang.Void> stopSubProcess();

	com.calnolio.actor.async.Promise<java.lang.Void> stopProcess();
}
