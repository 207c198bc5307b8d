// Stand-in for the maker's library com.calnolio.actor: an actor made on demand by the stage for a worker type and name.
package com.calnolio.actor.worker;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;

public abstract class Worker extends Actor {

	protected Worker(ActorAddress address, String name) {
		super(address, name);
	}
}
