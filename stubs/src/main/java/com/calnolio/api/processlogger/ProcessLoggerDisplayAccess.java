// Stand-in for the maker's library com.calnolio.api: ProcessLoggerDisplayAccess with the members the project calls, values held in memory.
package com.calnolio.api.processlogger;

public interface ProcessLoggerDisplayAccess {

	Object showProcessLogger(java.util.function.Function<java.lang.String, com.calnolio.actor.async.AbortablePromise<?>> a0, java.lang.String a1, java.lang.String a2);
}
