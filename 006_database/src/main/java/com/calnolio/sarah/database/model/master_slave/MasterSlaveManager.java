/*
 * Keeps a persistent map from each master to the set of its registered slaves and is the point
 * where both sides of a master-slave link are kept in step. register and deregister update the
 * map, set or clear the slave's master reference, and then schedule an edit event on the master
 * and on the slave. The bulk operations deregisterAllSlavesFor and killAllSlavesFor go through
 * deregister one slave at a time, so each slave gets the same bookkeeping and events as a single
 * deregistration.
 */
package com.calnolio.sarah.database.model.master_slave;

import com.calnolio.sarah.database.model.master_slave.api.MasterSlaveFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;

import org.jetbrains.annotations.NotNull;

/** Manager for the Master & Slave relation */
@Persistent
public class MasterSlaveManager extends DefaultPersistentObject implements MasterSlaveFacade, DefaultObjectGraphMember {

    /**
     * No entry holds an empty set: register adds a slave right after creating a set, and
     * deregister removes the entry once its last slave is gone.
     */
    private PersistentMap<MasterCapable, PersistentSet<SlaveCapable>> masterToSlaves;

    public MasterSlaveManager() {
        this.masterToSlaves = new PersistentHashMap<>();
    }

    @Override
    public void register( @NotNull MasterCapable master, @NotNull SlaveCapable slave ) {
        // A duplicate registration leaves the set unchanged, but setMaster and both events still
        // run again.
        PersistentSet<SlaveCapable> registeredSlaves = masterToSlaves.computeIfAbsent( master, ( masterCapable ) -> new PersistentHashSet<>() );

        registeredSlaves.add( slave );
        slave.setMaster( master );

        master.scheduleSlaveEvent( MasterCapable.SlaveEventType.REGISTERED );
        slave.scheduleMasterEvent( SlaveCapable.MasterEventType.REGISTERED );
    }

    @Override
    public void deregister( @NotNull MasterCapable master, @NotNull SlaveCapable slave ) {
        Set<SlaveCapable> registeredSlaves = masterToSlaves.get( master );

        // A master with no entry and a slave missing from an existing set both fail with the same
        // IllegalStateException, before anything is changed.
        if ( registeredSlaves == null ) {
            throw new IllegalStateException( "snh: Trying to deregister an unregistered slave!" );
        }
        if ( !registeredSlaves.remove( slave ) ) {
            throw new IllegalStateException( "snh: Trying to deregister an unregistered slave!" );
        }

        slave.setMaster( null );

        // Dropping the emptied entry keeps the no-empty-set rule, so an unknown master and a
        // master without slaves look the same to getSlavesFor.
        if ( registeredSlaves.isEmpty() ) {
            masterToSlaves.remove( master );
        }

        master.scheduleSlaveEvent( MasterCapable.SlaveEventType.DEREGISTERED );
        slave.scheduleMasterEvent( SlaveCapable.MasterEventType.DEREGISTERED );
    }

    @Override
    public void deregisterAllSlavesFor( @NotNull MasterCapable master ) {
        Set<SlaveCapable> registeredSlaves = masterToSlaves.get( master );

        if ( registeredSlaves != null ) {

            for ( SlaveCapable registeredSlave : new ArrayList<>( registeredSlaves ) ) { // copy set to avoid concurrent modification
                deregister( master, registeredSlave );
            }
        }
    }

    @Override
    public void killAllSlavesFor( @NotNull MasterCapable master ) {
        Set<SlaveCapable> registeredSlaves = masterToSlaves.get( master );

        if ( registeredSlaves != null ) {

            // The loop runs over a copy because deregister removes from the live set and may drop
            // its entry. Each slave is detached first, with its master set to null, and only then
            // is its deletion requested.
            for ( SlaveCapable registeredSlave : new ArrayList<>( registeredSlaves ) ) { // copy set to avoid concurrent modification
                deregister( master, registeredSlave );
                registeredSlave.deleteOnUserActionRequest();
            }
        }
    }

    @Override
    public @NotNull Set<SlaveCapable> getSlavesFor( @NotNull MasterCapable master ) {
        Set<SlaveCapable> slavesFor = masterToSlaves.get( master );

        // Callers get a read-only view or an empty set, never null, and cannot change
        // registrations through it.
        return slavesFor != null ? Collections.unmodifiableSet( slavesFor ) : Collections.emptySet();
    }
}
