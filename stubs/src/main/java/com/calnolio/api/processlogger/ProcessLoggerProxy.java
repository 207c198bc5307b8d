// Stand-in for the maker's library com.calnolio.api: ProcessLoggerProxy with the members the project calls, values held in memory.
package com.calnolio.api.processlogger;

public interface ProcessLoggerProxy {

	com.calnolio.actor.async.Promise<java.lang.Void> log(com.calnolio.api.processlogger.ProcessLogLevel a0, java.lang.String a1);

	com.calnolio.actor.async.Promise<java.lang.Void> log(com.calnolio.api.processlogger.ProcessLogLevel a0, java.lang.String a1, java.lang.String a2);

	com.calnolio.actor.async.Promise<java.lang.Void> updateProgress(java.lang.String a0);

	com.calnolio.actor.async.Promise<java.lang.Void> setDebugDetails(java.lang.String a0);

	com.calnolio.actor.async.Promise<java.lang.Void> addSubProcess(java.lang.String a0);

	com.calnolio.actor.async.Promise<java.lang.Void> stopSubProcess();

	com.calnolio.actor.async.Promise<java.lang.Void> stopProcess();
}
