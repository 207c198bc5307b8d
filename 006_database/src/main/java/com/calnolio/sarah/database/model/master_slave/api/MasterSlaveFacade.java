/*
 * Declares the operations on a master-slave relationship: linking a slave to a master and
 * unlinking it, deregistering or killing every slave of a master, and reading a master's current
 * slaves. All arguments must be non-null.
 */
package com.calnolio.sarah.database.model.master_slave.api;

import com.calnolio.sarah.database.model.master_slave.MasterCapable;
import com.calnolio.sarah.database.model.master_slave.SlaveCapable;

import java.util.Set;

import ln.imdb.Persistent;

import org.jetbrains.annotations.NotNull;

/**
 * Provide API for master-slave relationship.
 */
@Persistent
public interface MasterSlaveFacade {

    void register(@NotNull MasterCapable master, @NotNull SlaveCapable slave);

    void deregister(@NotNull MasterCapable master, @NotNull SlaveCapable slave);

    void deregisterAllSlavesFor(@NotNull MasterCapable master);

    void killAllSlavesFor(@NotNull MasterCapable master);

    @NotNull
    Set<SlaveCapable> getSlavesFor(@NotNull MasterCapable master);

}
