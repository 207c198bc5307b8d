// Stand-in for the maker's library com.calnolio.platform: StageAccess, kept in memory.
package com.calnolio.platform.runtime.underthehood;

public interface StageAccess {

	com.calnolio.actor.async.Promise<java.lang.Void> startActor(com.calnolio.actor.Actor a0);

	com.calnolio.actor.async.Promise<java.lang.Void> stopActor(com.calnolio.actor.Actor a0);

	Object registerWorker(java.lang.Class<?> a0, java.lang.String a1, java.util.function.Function<com.calnolio.actor.ActorAddress, ?> a2);

	Object unregisterWorker(java.lang.Class<?> a0, java.lang.String a1);
}
