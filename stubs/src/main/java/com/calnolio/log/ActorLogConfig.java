// Stand-in for the maker's library com.calnolio.log: the least severity of each log type that the actor stage writes to its log.
package com.calnolio.log;

import java.util.EnumMap;
import java.util.Map;

import com.calnolio.log.records.LogRecord;

public class ActorLogConfig {

	private final Map<LogType, LogRecord.Severity> leastSeverities = new EnumMap<>(LogType.class);

	public ActorLogConfig setSeverityOfType(LogRecord.Severity leastSeverity, LogType type) {
		leastSeverities.put(type, leastSeverity);
		return this;
	}

	/** Whether a record of the type and severity is written (all are, for a type that has no setting). */
	public boolean isLogged(LogType type, LogRecord.Severity severity) {
		LogRecord.Severity least = leastSeverities.get(type);
		return least == null || severity.compareTo(least) >= 0;
	}
}
