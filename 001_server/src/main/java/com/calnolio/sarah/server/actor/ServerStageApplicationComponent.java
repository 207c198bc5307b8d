/*
 * Runs the server's actor stage as an application component and keeps one bridge actor per
 * database model key, which executeAsActorAndWait creates on demand. That bridge actor is stopped
 * when its database is deleted, or when it drops to NOT_LOADED while not saving. Start registers
 * this object as IMDBManager listener and as load-state listener on every existing database,
 * DATABASE_ADDED events extend that to new databases, and prepare-stop unregisters in reverse
 * order. The actorsByKey map is the state shared between calling threads and these callbacks.
 */
package com.calnolio.sarah.server.actor;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.lisa.actor.BridgeActor;
import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.log.ActorLogConfig;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import ln.application.Application;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.imdb.Database;
import ln.imdb.DatabaseListener;
import ln.imdb.DatabaseStates;
import ln.imdb.LoadStateListener;
import ln.imdb.ModuleIMDB;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

public final class ServerStageApplicationComponent extends StageApplicationComponent implements DatabaseListener, LoadStateListener {

    /**
     * Bridge actors by model key; concurrent because callers of executeAsActorAndWait and the
     * database callbacks reach it from different threads.
     */
    private final Map<ModelKey, Actor> actorsByKey = new ConcurrentHashMap<>();

    public ServerStageApplicationComponent(ActorLogConfig actorLogConfig) {
        super(true, actorLogConfig);
    }

    /**
     * Looks the component up under APPLICATION_COMPONENT_ID and casts it, so whatever is
     * registered under that id must be of this class.
     */
    public static ServerStageApplicationComponent getInstance() {
        return (ServerStageApplicationComponent) Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
    }

    /**
     * The supplier is read only when the factory lambda runs, so the log config is taken when the
     * component is created, not when the builder is made.
     */
    public static ApplicationComponentBuilder createApplicationComponentBuilder(Supplier<ActorLogConfig> actorLogConfig) {
        return new DefaultApplicationComponentBuilder(ServerStageApplicationComponent.APPLICATION_COMPONENT_ID, true, () -> new ServerStageApplicationComponent(actorLogConfig.get()));
    }

    @SuppressWarnings("WeakerAccess")
    @NotNull
    public <T> Result<T> executeAsActorAndWait(ModelKey key, Supplier<Promise<T>> supplier, long timeoutMs) {
        // computeIfAbsent starts an actor only for a key not yet mapped; e.g. key K gets address K
        // + "/bridge_actor" on the first call, and later calls reuse that actor until
        // stopActorForKey removes it.
        Actor actor = actorsByKey.computeIfAbsent(key, modelKey -> startActorSync(
                new BridgeActor(ActorAddress.of(modelKey + "/bridge_actor"))));

        return executeWithActorAndWait(actor, supplier, timeoutMs);
    }

    @Override
    protected void executeStart() {
        super.executeStart();
        IMDBManager.instance().addListener(this);
        for (Database database : IMDBManager.instance().getAllDatabases()) {
            database.getBaseIMDB().addLoadStateListener(this);
        }
    }

    @Override
    protected void executePrepareStop() throws InterruptedException {
        super.executePrepareStop();
        for (Database database : IMDBManager.instance().getAllDatabases()) {
            database.getBaseIMDB().removeLoadStateListener(this);
        }
        IMDBManager.instance().removeListener(this);
    }

    @Override
    public void imdbManagerChanged(Event event) {
        if (event.getType() == Event.Type.DATABASE_ADDED) {
            event.getBaseModuleIMDB().addLoadStateListener(this);
        } else if (event.getType() == Event.Type.DATABASE_DELETED) {
            stopActorForKey(event.getModelKey());
            event.getBaseModuleIMDB().removeLoadStateListener(this);
        }
    }

    @Override
    public void loadStateChanged(ModuleIMDB moduleIMDB, DatabaseStates.DatabaseLoadState current,
            DatabaseStates.DatabaseLoadState previous) {
        ModelKey key = moduleIMDB.getDatabase().getModelKey();
        // if the database is not being saved, we can try to remove the bridge actor for this model
        if (!moduleIMDB.getStateManager().isSaving()) {
            // E.g. a database that unloads outside a save loses its bridge actor, and the next
            // executeAsActorAndWait for its key starts a fresh one.
            if (current == DatabaseStates.DatabaseLoadState.NOT_LOADED) {
                stopActorForKey(key);
            }
        }
    }

    private void stopActorForKey(ModelKey key) {
        if (actorsByKey.containsKey(key)) {
            stopActorSync(actorsByKey.remove(key).actorAddress());
        }
    }
}
