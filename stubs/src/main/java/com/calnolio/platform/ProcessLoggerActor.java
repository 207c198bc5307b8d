// Stand-in for the maker's library com.calnolio.platform: the actor that keeps the process logs of apps (runs in process; its API is served by the in-memory ProcessLoggerActorApi).
package com.calnolio.platform;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;

public class ProcessLoggerActor extends Actor {

	public ProcessLoggerActor(ActorAddress address) {
		super(address, "process logger " + address);
	}
}
