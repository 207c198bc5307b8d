// Stand-in for the maker's library com.calnolio.platform: lets an app start and stop actors and register workers on the stage of its host.
package com.calnolio.platform.runtime.underthehood;

import java.util.function.Function;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.worker.Worker;

public interface StageAccess {

	Promise<Void> startActor(Actor actor);

	Promise<Void> stopActor(Actor actor);

	<T extends Worker> void registerWorker(Class<T> workerType, String workerName, Function<ActorAddress, T> workerFactory);

	<T extends Worker> void unregisterWorker(Class<T> workerType, String workerName);
}
