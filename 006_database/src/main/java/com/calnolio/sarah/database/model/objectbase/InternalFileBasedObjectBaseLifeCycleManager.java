package com.calnolio.sarah.database.model.objectbase;

import com.calnolio.file.DirectoryPath;

import java.util.Set;

import ln.imdb.Persistent;

import org.jetbrains.annotations.NotNull;

/**
 * Internal access to the life-cycle management of file based objectbase actors.
 */
@Persistent
public interface InternalFileBasedObjectBaseLifeCycleManager {


    /**
     * Returns the registered holders.
     *
     * @return an immutable set of the registered database actor holders.
     */
    @NotNull Set<FileBasedObjectbaseActorHolder> getObjectbaseHolders();

    /**
     * Calculates the base directory where the objectbase for the given holder is saved.
     *
     * @param holder a database actor holder.
     * @return the base directory where the {@link ObjectbaseActor} is stored.
     */
    @NotNull DirectoryPath getDatamodelActorPath(@NotNull FileBasedObjectbaseActorHolder holder);


    /**
     * Starts the actors of all registered objectbases that are not available yet.
     * @see FileBasedObjectBaseLifeCycleManager#initActor(FileBasedObjectbaseActorHolder)
     */
    void loadAllObjectbaseActors();
}
