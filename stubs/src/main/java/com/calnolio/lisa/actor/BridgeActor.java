// Stand-in for the maker's library com.calnolio.lisa.actor: an actor at a given address through which non-actor code reaches the stage.
package com.calnolio.lisa.actor;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;

public class BridgeActor extends Actor {

	public BridgeActor(ActorAddress address) {
		super(address, "bridge");
	}
}
