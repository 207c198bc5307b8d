/*
 * Records, per database key, the addresses of actors registered for it, and stops them through
 * StageApplicationComponent when IMDBManager reports that the database was deleted or renamed.
 * Callers register and unregister addresses with addActorToManage and removeActorToManage. The
 * component listens to IMDBManager from executeStart until executePrepareStop, and executeStop
 * then stops every actor still registered. The map and its sets are concurrent collections shared
 * by registration calls, listener events and shutdown.
 */
package com.calnolio.sarah.database.actor;

import com.calnolio.actor.ActorAddress;
import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.imdb.DatabaseListener;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps which actors run for which database, so that the actors of a database are stopped when the
 * database is deleted and follow it when it is renamed.
 */
public final class DatabaseActorsApplicationComponent extends AbstractApplicationComponent implements DatabaseListener {

    private static final ApplicationComponentID componentId =
            ApplicationComponentID.createWithApplicationComponentClass(DatabaseActorsApplicationComponent.class);

    /**
     * A key leaves the map only through stopActors; removing a database's last actor leaves an
     * empty set under its key.
     */
    private final Map<ModelKey, Set<ActorAddress>> actorsByDatabase = new ConcurrentHashMap<>();

    /**
     * Instances come only from the builder, which passes this constructor as a method reference.
     */
    private DatabaseActorsApplicationComponent() {
    }

    public static DatabaseActorsApplicationComponent getInstance() {
        return (DatabaseActorsApplicationComponent) Application.getApplicationComponent(componentId);
    }

    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        return new DefaultApplicationComponentBuilder(componentId, true, DatabaseActorsApplicationComponent::new);
    }

    public void addActorToManage(@NotNull ModelKey modelKey, @NotNull ActorAddress actorAddress) {
        // computeIfAbsent creates the set atomically, so two first registrations for one key share
        // the same set; registering an address twice keeps one entry.
        actorsByDatabase.computeIfAbsent(modelKey, key -> ConcurrentHashMap.newKeySet()).add(actorAddress);
    }

    public void removeActorToManage(@NotNull ModelKey modelKey, @NotNull ActorAddress actorAddress) {
        // An unknown key, or an address never added, changes nothing.
        Set<ActorAddress> actors = actorsByDatabase.get(modelKey);
        if (actors != null) {
            actors.remove(actorAddress);
        }
    }

    @Override
    public void imdbManagerChanged(DatabaseListener.Event event) {
        // Event types other than deletion and renaming are ignored.
        if (event.getType() == DatabaseListener.Event.Type.DATABASE_DELETED) {
            stopActors(event.getModelKey());
        } else if (event.getType() == DatabaseListener.Event.Type.DATABASE_RENAMED) {
            // The running actors carry the address and folder of the old name: they stop, and the
            // next load of the database starts them under the new name.
            stopActors(event.getOldModelKey());
        }
    }

    private void stopActors(ModelKey modelKey) {
        // The set is taken out of the map before its actors are stopped, so a second stop for the
        // same key finds nothing and does nothing.
        Set<ActorAddress> actors = actorsByDatabase.remove(modelKey);
        // A null set, for a key never registered or already stopped, is treated as empty.
        for (ActorAddress actorAddress : actors == null ? Collections.<ActorAddress>emptySet() : actors) {
            StageApplicationComponent.getInstance().stopActorSync(actorAddress);
        }
    }

    @Override
    public String getStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("[DatabaseActorsApplicationComponent]\n");
        // Prints one line per key, empty sets included, for example "USERS: 2 actors".
        for (Map.Entry<ModelKey, Set<ActorAddress>> entry : actorsByDatabase.entrySet()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue().size()).append(" actors\n");
        }
        return sb.toString();
    }

    @Override
    protected void executeStart() {
        IMDBManager.instance().addListener(this);
    }

    @Override
    protected void executePrepareStop() {
        // From here on, database events no longer reach this component.
        IMDBManager.instance().removeListener(this);
    }

    @Override
    protected void executeStop() {
        // Iterating the key set while stopActors removes keys is allowed: ConcurrentHashMap
        // iterators are weakly consistent and do not throw ConcurrentModificationException.
        for (ModelKey modelKey : actorsByDatabase.keySet()) {
            stopActors(modelKey);
        }
    }
}
