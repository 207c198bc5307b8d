// Stand-in for the maker's library com.calnolio.lisa.actor: lets an actor provider start its first actors on the stage.
package com.calnolio.lisa.actor.spi;

import com.calnolio.actor.Actor;

public interface ActorAppender {

	void startActor(Actor actor);
}
