// Stand-in for the maker's library com.calnolio.platform: ProcessLoggerActor with the members the project calls, values held in memory.
package com.calnolio.platform;

public class ProcessLoggerActor {

	public ProcessLoggerActor(com.calnolio.actor.ActorAddress a0) {
	}
}
