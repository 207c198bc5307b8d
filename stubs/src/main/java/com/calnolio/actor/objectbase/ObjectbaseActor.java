// Stand-in for the maker's library com.calnolio.actor: ObjectbaseActor, kept in memory.
package com.calnolio.actor.objectbase;

public class ObjectbaseActor {

	public com.calnolio.actor.ActorAddress actorAddress() {
		return null;
	}

	public void createSnapshot(com.calnolio.base.io.particle.WParticleTunnel a0) {
	}
}
