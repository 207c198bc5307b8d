// Stand-in for the maker's library com.calnolio.lisa.actor: a ServiceLoader service that registers the actors to start with the stage.
package com.calnolio.lisa.actor.spi;

public interface ActorProviderService {

	void registerInitialActors(ActorAppender appender);
}
