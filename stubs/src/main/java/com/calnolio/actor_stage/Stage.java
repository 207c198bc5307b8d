// Stand-in for the maker's library com.calnolio.actor_stage: the stage that starts and stops actors of this process and finds them by address; workers are made on demand.
package com.calnolio.actor_stage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Avatar;
import com.calnolio.actor.StageAccess;
import com.calnolio.actor.async.Promise;

public class Stage {

	private static final Map<ActorAddress, Actor> ACTORS = new ConcurrentHashMap<>();
	/** The stages of other processes this process is connected to, by their alias. */
	private static final Map<String, RemoteStage> REMOTE_STAGES = new ConcurrentHashMap<>();

	/**
	 * A stage in another process: carries a call to the actor at an address there and brings back the written
	 * result; hands the actor's events to listeners here.
	 */
	public interface RemoteStage {

		Promise<List<Object>> call(ActorAddress address, String operationId, List<Object> arguments, Avatar callerAvatar);

		Promise<Void> addEventListener(ActorAddress address, String eventId, Consumer<Object> listener);

		Promise<Void> removeEventListener(ActorAddress address, String eventId, Consumer<Object> listener);
	}

	private final Map<String, Function<ActorAddress, ?>> workerFactories = new ConcurrentHashMap<>();

	/** The started actor at the address (the remote stage alias is not looked at), or null. */
	public static Actor lookup(ActorAddress address) {
		Actor actor = ACTORS.get(address);
		return actor != null ? actor : ACTORS.get(ActorAddress.of(address.path()));
	}

	/** Registers the actor, loads its operations and runs its start step. */
	public Promise<Void> startActor(Actor actor) {
		ACTORS.put(actor.actorAddress(), actor);
		return actor.execute(() -> StageAccess.loadOperations(actor).thenAwait(__ -> StageAccess.afterStart(actor)));
	}

	public Promise<Void> stopActor(Actor actor) {
		return actor.execute(() -> StageAccess.beforeStop(actor)).always(() -> {
			ACTORS.remove(actor.actorAddress(), actor);
			StageAccess.shutdown(actor);
		});
	}

	/** Calls to addresses with the alias go to the remote stage from now on. */
	public void connectRemoteStage(String alias, RemoteStage remoteStage) {
		REMOTE_STAGES.put(alias, remoteStage);
	}

	public void disconnectRemoteStage(String alias, RemoteStage remoteStage) {
		REMOTE_STAGES.remove(alias, remoteStage);
	}

	/** The connected remote stage of the alias, or null. */
	public static RemoteStage remoteStage(String alias) {
		return alias == null ? null : REMOTE_STAGES.get(alias);
	}

	public void registerWorker(Class<?> workerType, String workerName, Function<ActorAddress, ?> factory) {
		workerFactories.put(workerType.getName() + "/" + workerName, factory);
	}

	public void deregisterWorker(Class<?> workerType, String workerName) {
		workerFactories.remove(workerType.getName() + "/" + workerName);
	}
}
