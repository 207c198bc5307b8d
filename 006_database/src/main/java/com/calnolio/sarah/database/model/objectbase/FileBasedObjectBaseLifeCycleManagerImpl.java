package com.calnolio.sarah.database.model.objectbase;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.file.DirectoryPath;
import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.sarah.database.actor.DatabaseActorsApplicationComponent;
import com.calnolio.sarah.server.config.directory.DirectoriesConfig;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * Life-cycle management for file based objectbase actors.
 *
 * @see FileBasedObjectbaseActorHolder
 */
@Persistent
public final class FileBasedObjectBaseLifeCycleManagerImpl extends DefaultPersistentObject
        implements FileBasedObjectBaseLifeCycleManager, InternalFileBasedObjectBaseLifeCycleManager, DefaultObjectGraphMember {

    /**
     * Set of registered file based objectbase actor holders.
     */
    private PersistentSet<FileBasedObjectbaseActorHolder> objectbaseHolders;
    /**
     * This holder is also a member of objectbaseHolders, because the no-argument constructor
     * registers it.
     */
    private DependencyManagementObjectbaseActorHolder dependencyManagementObjectbaseActorHolder;

    /**
     * Creates a new life-cycle manager with the dependency management holder
     * already registered.
     */
    public FileBasedObjectBaseLifeCycleManagerImpl() {
        // Only the creating constructor sets up the set and registers the dependency management
        // holder, so every new manager starts with exactly that one holder. The element
        // constructors leave both fields to the superclass.
        this.objectbaseHolders = new PersistentHashSet<>();
        this.dependencyManagementObjectbaseActorHolder = new DependencyManagementObjectbaseActorHolder();
        this.registerObjectbaseHolder(dependencyManagementObjectbaseActorHolder);
    }

     /**
     * internal access method for access within transaction by {@link ModelRoot}
     * This variant returns an immutable set, but allows observing changes to the
     * Holders content
     */
    @Override
    @NotNull public Set<FileBasedObjectbaseActorHolder> getObjectbaseHolders() {
        // A read-only view rather than a copy: later register or unregister calls show up in it,
        // but callers cannot change it.
        return Collections.unmodifiableSet(objectbaseHolders);
    }

    /**
     * Registers objectbase holder for database root with it's actor
     * implementation to be managed.
     * This method must by called in a transaction context.
     *
     * @param holder the holder to register
     */
    @Override
    public void registerObjectbaseHolder(@NotNull FileBasedObjectbaseActorHolder holder) {
        // A second registration of the same holder is an error rather than a no-op.
        if (this.objectbaseHolders.contains(holder)) {
            throw new IllegalStateException("Holder already registered " + holder);
        }
        this.objectbaseHolders.add(holder);
    }

    /**
     * Unregisters and removes data model information. This method must by
     * called in a transaction context.
     *
     * @param holder the holder to be removed
     */
    @Override
    public void unregisterObjectbaseHolder(@NotNull FileBasedObjectbaseActorHolder holder) {
        // This only removes the holder from the set. It neither stops the actor nor deletes files;
        // killObjectBase does that.
        if (!this.objectbaseHolders.contains(holder)) {
            throw new IllegalStateException("Unknown holder " + holder);
        }
        this.objectbaseHolders.remove(holder);
    }

    /**
     * Stops the objectbase actor of the holder and removes related files.
     * The holders  actor will be removed from management.
     *
     * If holder was not managed then an {@code IllegalStateException} will be
     * thrown.
     *
     * @param holder Holder to manage
     */
    @Override
    public void killObjectBase(@NotNull FileBasedObjectbaseActorHolder holder) {
        // This does not unregister the holder. A later loadAllObjectbaseActors would start its
        // actor again unless unregisterObjectbaseHolder is also called.
        requireRegistered(holder);
        ActorAddress actorAddress = holder.getActorAddress();
        // The path is resolved now, while the transaction's model key is available. The stop
        // callback only uses this captured value.
        DirectoryPath objectbaseDirectory = getDatamodelActorPath(holder);
        StageApplicationComponent.getInstance().stopActor(actorAddress, () -> {
            try {
                objectbaseDirectory.delete();
            } catch (IOException e) {
                // A failed deletion is logged but not rethrown, so the actor is still removed from
                // management below.
                Logger.fatal(e);
            }
        });
        ModelKey modelKey = DatabaseAccess.current().getModelKey();
        DatabaseActorsApplicationComponent.getInstance().removeActorToManage(modelKey, actorAddress);
    }

    /**
     * Creates and starts the actor of the holder.
     * This method must be called within a transaction.
     *
     * If holder was not managed {@code IllegalStateException} will be thrown.
     * @param holder Holder to create the actor for
     */
    @Override
    public void initActor(@NotNull FileBasedObjectbaseActorHolder holder) {
        requireRegistered(holder);
        // The holder receives its full directory, already including its sub path.
        ObjectbaseActor actor = holder.createFileBasedObjectbaseActor(getDatamodelActorPath(holder));
        // blocks until actor is started
        StageApplicationComponent.getInstance().startActorSync(actor);
        // The actor is handed to management only after startActorSync returns, so an actor that
        // fails to start is never added.
        ModelKey modelKey = DatabaseAccess.current().getModelKey();
        DatabaseActorsApplicationComponent.getInstance().addActorToManage(modelKey, actor.actorAddress());
    }

    /**
     * Calculates the data model actor base directory for the specified holder.
     * This method is typically highly interesting, when creating the specific
     * {@link ObjectbaseActor} in the concrete type of the {@link FileBasedObjectbaseActorHolder}.
     * This method must by called in a transaction context.
     * @return the actor base directory.
     * @throws IllegalStateException if holder was not managed.
     */
    @Override
    @NotNull public DirectoryPath getDatamodelActorPath(@NotNull FileBasedObjectbaseActorHolder holder) {
        requireRegistered(holder);
        // For example, the dependency management holder resolves to "dependencymanagement" under
        // the objectbase directory of the current model key.
        DirectoryPath objectbasesBase = DirectoriesConfig.getCurrentObjectbaseDir(DatabaseAccess.current().getModelKey());
        return objectbasesBase.directoryPathOf(holder.getSubPath());
    }

    /**
     * Starts the actors of all registered objectbases that are not available yet.
     * This method must by called in a transaction context.
     */
    @Override
    public void loadAllObjectbaseActors() {
        StageApplicationComponent stage = StageApplicationComponent.getInstance();
        for (final FileBasedObjectbaseActorHolder holder : objectbaseHolders) {
            // Holders whose actor is already available are skipped, so repeated calls start only
            // the missing actors.
            if (!stage.isActorAvailable(holder.getActorAddress())) {
                this.initActor(holder);
            }
        }
    }

    public DependencyManagementObjectbaseActorHolder getDependencyManagementObjectbaseActorHolder(){
        return this.dependencyManagementObjectbaseActorHolder;
    }

    /**
     * Every holder-based operation here, including path calculation, rejects holders that are not
     * registered.
     */
    private void requireRegistered(@NotNull FileBasedObjectbaseActorHolder holder) {
        if (!objectbaseHolders.contains(holder)) {
            throw new IllegalStateException("snh: Unknown ObjectbaseHolder " + holder);
        }
    }

    /**
     * Creation constructor. Do not call directly! Will be used by IMDB.
     *
     * @param element the log constructor element to construct this object.
     */
    public FileBasedObjectBaseLifeCycleManagerImpl(LogConstructorElement element) {
        super(element);
    }

    /**
     * Creation constructor. Do not call directly! Will be used by IMDB to
     * construct this object copy on snapshot.
     *
     */
    public FileBasedObjectBaseLifeCycleManagerImpl(InstanceConstructorElement element) {
        super(element);
    }
}
