// Stand-in for the maker's library com.calnolio.actor: lets the stage start and stop actors (loading their operations, ending their thread).
package com.calnolio.actor;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.ActorApiContext;

public final class StageAccess {

	private StageAccess() {
	}

	public static Promise<?> loadOperations(Actor actor) {
		return actor.loadOperations(new ActorApiContext(actor, actor.operations, actor.eventWriters));
	}

	public static Promise<Void> afterStart(Actor actor) {
		return actor.afterStart();
	}

	public static Promise<Void> beforeStop(Actor actor) {
		return actor.beforeStop();
	}

	public static void shutdown(Actor actor) {
		actor.shutdown();
	}
}
