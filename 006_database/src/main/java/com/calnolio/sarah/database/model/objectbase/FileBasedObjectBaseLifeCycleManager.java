package com.calnolio.sarah.database.model.objectbase;

import ln.imdb.Persistent;

import org.jetbrains.annotations.NotNull;

/**
 * Life-cycle management for file based objectbase actors.
 *
 * @see FileBasedObjectbaseActorHolder
 */
@Persistent
public interface FileBasedObjectBaseLifeCycleManager {

    /**
     * Registers objectbase holder for database root with it's actor
     * implementation to be managed. This method must by called in a transaction
     * context.
     *
     * @param holder the holder to register
     */
    void registerObjectbaseHolder( @NotNull FileBasedObjectbaseActorHolder holder );

    /**
     * Unregisters and removes data model information. This method must by
     * called in a transaction context.
     *
     * @param holder the holder to be removed
     */
    void unregisterObjectbaseHolder( @NotNull FileBasedObjectbaseActorHolder holder );

    /**
     * Creates and starts the actor of the holder. Actor will be managed
     * (stopped on removal of database) This method must be called within a
     * transaction.
     *
     * @param holder Holder to create the actor for
     */
    void initActor( @NotNull FileBasedObjectbaseActorHolder holder );

    /**
     * Stops the actor of the holder and removes all managed files. The holders
     * actor will be removed from management.
     * @param holder Holder to manage
     */
    void killObjectBase(@NotNull FileBasedObjectbaseActorHolder holder);

}
