/*
 * Persistent holder that ties the dependency management objectbase to the current database. Its
 * actor address is built from the model key name of the database reached through the current
 * transaction. Its data lives in the fixed sub-directory "dependencymanagement". It creates a
 * file-based dependency management actor in the directory the caller passes in, using that same
 * address, so the address and the actor creation both need a running transaction.
 */
package com.calnolio.sarah.database.model.objectbase;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.fi_dependency.DependencyManagementActorImpl;
import com.calnolio.file.DirectoryPath;
import com.calnolio.sarah.shared.actor.DependencyManagementActorAddressCreator;

import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;

@Persistent
public final class DependencyManagementObjectbaseActorHolder extends DefaultPersistentObject
        implements FileBasedObjectbaseActorHolder, DefaultObjectGraphMember {

    public DependencyManagementObjectbaseActorHolder() {
    }

    @Override
    @NotNull public ActorAddress getActorAddress() {
        // The address is computed on every call rather than kept in a field, so it always follows
        // the database of the calling transaction.
        String modelKeyName = Transaction.current().getIMDB().getDatabase().getModelKey().getName().stringValue();
        return DependencyManagementActorAddressCreator.create(modelKeyName);
    }

    @Override
    @NotNull public String getSubPath() {
        return "dependencymanagement";
    }

    @Override
    @NotNull public ObjectbaseActor createFileBasedObjectbaseActor(@NotNull DirectoryPath dataModelActorBaseDir) {
        return DependencyManagementActorImpl.ofFileBased(dataModelActorBaseDir, getActorAddress());
    }

    /**
     * This constructor and the next let IMDB rebuild the holder from a log element or a snapshot
     * element.
     */
    public DependencyManagementObjectbaseActorHolder(LogConstructorElement element) {
        super(element);
    }

    public DependencyManagementObjectbaseActorHolder(InstanceConstructorElement element) {
        super(element);
    }
}
