package com.calnolio.sarah.database.model.objectbase;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.file.DirectoryPath;
import com.calnolio.lisa.actor.StageApplicationComponent;

import ln.imdb.Persistent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A mapping of data model (database actor) (via it's actor address) to it's managed
 * {@link ObjectbaseActor} implementation (it's database directory in the database
 * file store).
 */
@Persistent
public interface FileBasedObjectbaseActorHolder {

    /**
     * An unique identifier for this database actor.
     *
     * @return the actor address
     */
    @NotNull ActorAddress getActorAddress();

    /**
     * Sub-directory of the database directory where the objectbase data model is stored.
     *
     * @return the sub-directory
     */
    @NotNull String getSubPath();

    /**
     * Returns a non-started {@link ObjectbaseActor} implementation for database actor
     * of this holder, given the base directory for it's database. The base
     * directory points to the root of the database actor objectbase data model folder
     * (e.g. including the sub-directory).
     *
     * @param dataModelActorBaseDir the base directory for the database actor.
     * @return non-started {@link ObjectbaseActor} implementation for
     * database actor and the database actor of this holder.
     */
    @NotNull ObjectbaseActor createFileBasedObjectbaseActor(@NotNull DirectoryPath dataModelActorBaseDir);

    /**
     * The running database actor, if the database actor is currently managed and running; else null.
     */
    default @Nullable <E extends ObjectbaseActor> E getRunningObjectbaseActor() {
        // Unchecked cast: the type E the caller expects is not verified here. A mismatch only
        // fails with a ClassCastException at the caller.
        return (E) StageApplicationComponent.getInstance().getActor(getActorAddress());
    }

}
