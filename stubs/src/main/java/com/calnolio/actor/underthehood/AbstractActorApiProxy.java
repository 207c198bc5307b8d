// Stand-in for the maker's library com.calnolio.actor: base of the generated proxies: hands a call to the actor at the address and reads back its result.
package com.calnolio.actor.underthehood;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Avatar;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.actor.underthehood.writer.ArgsWriter;
import com.calnolio.actor_stage.Stage;

public abstract class AbstractActorApiProxy {

	@FunctionalInterface
	public interface ArgsWriting {

		void write(ArgsWriter writer) throws IOException;
	}

	@FunctionalInterface
	public interface ValueReading<T> {

		T read(ArgsReader reader) throws IOException;
	}

	private final ActorAddress actorAddress;
	private final Map<Consumer<?>, Consumer<Object>> eventAdapters = new ConcurrentHashMap<>();

	protected AbstractActorApiProxy(ActorAddress actorAddress) {
		this.actorAddress = actorAddress;
	}

	public ActorAddress actorAddress() {
		return actorAddress;
	}

	private Actor target() {
		return Stage.lookup(actorAddress);
	}

	/**
	 * Calls the operation with the caller's avatar, on the connected remote stage of the address's alias, else
	 * in this process; a null reader means the operation has no result.
	 */
	protected <T> Promise<T> call(String operationId, ArgsWriting arguments, ValueReading<T> resultReader) {
		Stage.RemoteStage remoteStage = Stage.remoteStage(actorAddress.remoteStageAlias());
		Actor actor = remoteStage == null ? target() : null;
		if (remoteStage == null && actor == null) {
			return Promise.failed(Failure.ofReason(Failure.BasicReason.NOT_FOUND, "no actor at " + actorAddress));
		}
		ArgsWriter writer = new ArgsWriter();
		try {
			arguments.write(writer);
		} catch (IOException e) {
			return Promise.failed(Failure.of(e));
		}
		Avatar callerAvatar = Actor.hasCurrent() ? Actor.current().getCurrentAvatar() : null;
		Promise<java.util.List<Object>> result = remoteStage != null
				? remoteStage.call(actorAddress, operationId, writer.values(), callerAvatar)
				: actor.invoke(operationId, writer.values(), callerAvatar);
		return result.thenMap(values -> {
			if (resultReader == null) {
				return null;
			}
			try {
				return resultReader.read(new ArgsReader(values));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Listens to the event of the actor, on the connected remote stage of the address's alias, else in this
	 * process; a listener added by an actor is run on that actor.
	 */
	@SuppressWarnings("unchecked")
	protected <T> Promise<Void> onEvent(String eventId, Consumer<T> listener, ValueReading<T> reader) {
		Stage.RemoteStage remoteStage = Stage.remoteStage(actorAddress.remoteStageAlias());
		Actor actor = remoteStage == null ? target() : null;
		if (remoteStage == null && actor == null) {
			return Promise.failed(Failure.ofReason(Failure.BasicReason.NOT_FOUND, "no actor at " + actorAddress));
		}
		Actor subscriber = Actor.hasCurrent() ? Actor.current() : null;
		Consumer<Object> adapter = subscriber == null ? value -> listener.accept((T) value)
				: value -> subscriber.postRunnable(() -> listener.accept((T) value));
		eventAdapters.put(listener, adapter);
		if (remoteStage != null) {
			return remoteStage.addEventListener(actorAddress, eventId, adapter);
		}
		actor.addEventListener(eventId, adapter);
		return Promise.okVoid();
	}

	protected <T> Promise<Void> offEvent(String eventId, Consumer<T> listener) {
		Consumer<Object> adapter = eventAdapters.remove(listener);
		Stage.RemoteStage remoteStage = Stage.remoteStage(actorAddress.remoteStageAlias());
		if (remoteStage != null && adapter != null) {
			return remoteStage.removeEventListener(actorAddress, eventId, adapter);
		}
		Actor actor = target();
		if (actor != null && adapter != null) {
			actor.removeEventListener(eventId, adapter);
		}
		return Promise.okVoid();
	}
}
