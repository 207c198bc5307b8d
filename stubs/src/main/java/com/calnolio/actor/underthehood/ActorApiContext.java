// Stand-in for the maker's library com.calnolio.actor: where an actor registers its operations and event writers when it starts.
package com.calnolio.actor.underthehood;

import java.io.IOException;

import com.calnolio.actor.Actor;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.reader.ArgsReader;

public class ActorApiContext {

	/** One operation: reads its arguments and starts the call. */
	@FunctionalInterface
	public interface Operation {

		CallResult call(ArgsReader reader) throws IOException;
	}

	/** Writes the value of an event for the listeners. */
	@FunctionalInterface
	public interface EventWriter {

		void write(Object value, Object writer) throws IOException;
	}

	private final Actor actor;
	private final java.util.Map<String, Operation> operations;
	private final java.util.Map<String, EventWriter> eventWriters;

	public ActorApiContext(Actor actor, java.util.Map<String, Operation> operations,
			java.util.Map<String, EventWriter> eventWriters) {
		this.actor = actor;
		this.operations = operations;
		this.eventWriters = eventWriters;
	}

	public Actor getActor() {
		return actor;
	}

	public Promise<Void> injectOperation(String operationId, Operation operation) {
		operations.put(operationId, operation);
		return Promise.okVoid();
	}

	public Promise<Void> injectEventValueWriter(String eventId, EventWriter writer) {
		eventWriters.put(eventId, writer);
		return Promise.okVoid();
	}
}
