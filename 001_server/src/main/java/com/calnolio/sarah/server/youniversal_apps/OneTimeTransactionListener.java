package com.calnolio.sarah.server.youniversal_apps;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.platform_api.YouniversalAppsActorApi;
import com.calnolio.sarah.server.actor.ServerStageApplicationComponent;

import java.util.function.Function;

import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessExecutor;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;

/**
 * A {@link DatabaseAccessExecutor.Listener} that is registered together with one transaction and executes an action based
 * on the transaction's execution result. Each action is executed at most once.
 * <p>
 * This listener unregisters itself from the {@link DatabaseAccessExecutor} when it receives the finished event or the
 * aborted event.
 */
public class OneTimeTransactionListener implements DatabaseAccessExecutor.Listener {

  private final DatabaseAccess transactionAccess;
  private Function<YouniversalAppsActorApi, Promise<Void>> successAction;
  private Function<YouniversalAppsActorApi, Promise<Void>> failureAction;
  private boolean listenerRegistered; // set to not re-register the listener again, even if it has been unregistered
  private boolean finished;

  public OneTimeTransactionListener() {
    // Must be created on the thread running the watched transaction. Events for any other access
    // are ignored.
    this.transactionAccess = DatabaseAccess.current();
  }

  public OneTimeTransactionListener actionOnFailure(Function<YouniversalAppsActorApi, Promise<Void>> action) {
    this.failureAction = action;
    // Registration happens at most once, so setting both actions still adds a single listener.
    registerListener();
    return this;
  }

  public OneTimeTransactionListener actionOnSuccess(Function<YouniversalAppsActorApi, Promise<Void>> action) {
    this.successAction = action;
    registerListener();
    return this;
  }

  @Override
  public void executionStateChanged(DatabaseAccess access, DatabaseAccessExecutor.ExecutionState state, ModuleKey moduleKey) {
    if (access != transactionAccess) {
      return; // ignore other transactions
    }

    switch (state) {
      case FINISHED:

        // on finish, run success action and unregister listener

        if (!finished && successAction != null) {
          runAction(successAction);
        }
        // Unregisters even when no action ran. listenerRegistered stays true, so later setter
        // calls never re-add the listener.
        unregisterListener();
        break;

      case ABORTED:

        // on abort, run failure action (if set), mark as finished and unregister listener

        if (failureAction != null) {
          runAction(failureAction);
        }
        finished = true;
        unregisterListener();
        break;

      default:
        // ignore all other state changes
    }
  }

  private void runAction(final Function<YouniversalAppsActorApi, Promise<Void>> action) {
    final ModelKey modelKey = transactionAccess.getModelKey();
    // The address is derived from the model key string, so the action reaches the actor of the
    // same model.
    ActorAddress actorAddress = YouniversalAppsActorApi.createActorAddress(modelKey.toString());

    // Run the action as an actor on the server stage and wait for its result
    Result<Void> result = ServerStageApplicationComponent.getInstance().executeAsActorAndWait(modelKey,
        () -> action.apply(YouniversalAppsActorApi.of(actorAddress)), 30000);
    
    // A failed action is only logged. It does not rethrow and does not change the transaction's
    // outcome.
    if (result.isFailed()) {
      Logger.fatal(new ActorRuntimeException(result.failure()));
    }
  }

  private void registerListener() {
    if (!listenerRegistered) {
      transactionAccess.getIMDB().getDatabaseAccessExecutor().addListener(this);
      listenerRegistered = true;
    }
  }

  private void unregisterListener() {
    transactionAccess.getIMDB().getDatabaseAccessExecutor().removeListener(this);
  }

}
