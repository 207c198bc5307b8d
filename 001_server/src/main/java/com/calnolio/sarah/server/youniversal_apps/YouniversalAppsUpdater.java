package com.calnolio.sarah.server.youniversal_apps;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform_api.YouniversalAppsActorApi;
import com.calnolio.sarah.server.actor.ServerStageApplicationComponent;

import java.util.Objects;
import java.util.function.Supplier;

import ln.imdb.DatabaseAccess;
import ln.imdb.string.ModelKey;

/**
 * Helper for {@link YouniversalAppsComponent} to delegate the update of an app to the {@link YouniversalAppsActor}.
 */
@EnhancedBySuperJava
public final class YouniversalAppsUpdater {

  /**
   * Delegates an app update to the {@link YouniversalAppsActor} actor.
   *
   * @param jarVersionId    Id of the version to be supplied.
   * @param jarByteSupplier supplies the promise to await before the update is started
   * @param onDone          run after the update succeeded
   */
  public static void updateApp(long jarVersionId, Supplier<Promise<Void>> jarByteSupplier, Runnable onDone) {
    final ModelKey modelKey = DatabaseAccess.current().getModelKey();
    // Throws NullPointerException when the current database has no model key.
    final ActorAddress actorAddress = YouniversalAppsActorApi.createActorAddress(Objects.requireNonNull(modelKey).toString());

    final Result<Void> result = ServerStageApplicationComponent.getInstance()
        .executeAsActorAndWait(modelKey, () -> {
          // The update is requested only after the supplied promise completes. The whole chain
          // shares one ACTOR_TIMEOUT_MS wait.
          return jarByteSupplier.get().thenAwait(__ ->
              YouniversalAppsActorApi.of(actorAddress).updateApp(jarVersionId));
        }, YouniversalAppsComponent.ACTOR_TIMEOUT_MS);

    // A failed or timed-out update throws, and onDone is skipped.
    if (result.isFailed()) {
      throw new ActorRuntimeException(result.failure());
    }

    // This runs on the calling thread, only after a successful update.
    onDone.run();
  }
}
