// Stand-in for the maker's library com.calnolio.log: ActorLogConfig with the members the project calls, values held in memory.
package com.calnolio.log;

public class ActorLogConfig {

	public Object setSeverityOfType(Object a0, com.calnolio.log.LogType a1) {
		return null;
	}
}
