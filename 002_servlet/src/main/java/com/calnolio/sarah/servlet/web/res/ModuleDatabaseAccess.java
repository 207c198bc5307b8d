/*
 * Adapts a ModuleIMDB to DatabaseAccessHandler by exposing its root and class loader delegate and
 * running an Executable through the database's access executor. With noLocking the executable runs
 * once inside a read access. Otherwise it runs inside a write access at normal priority with the
 * given lock owner. A write that ends in a TimeoutException is rebuilt and resubmitted until the
 * retry budget is spent. Other exceptions propagate at once.
 */
package com.calnolio.sarah.servlet.web.res;

import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;

import ln.imdb.ClassLoaderDelegate;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;
import ln.imdb.locking.LockOwner;
import ln.imdb.txn.WriteTransaction;

import calnolio.api.rest.ResourceRoot;
import calnolio.plaf.jre.service.res.resource.DatabaseAccessHandler;

import org.jetbrains.annotations.Nullable;

class ModuleDatabaseAccess implements DatabaseAccessHandler {

    private final ModuleIMDB database;

    ModuleDatabaseAccess(ModuleIMDB database) {
        this.database = database;
    }

    @Override
    public ResourceRoot getResourceRoot() {
        // Casting through Object skips the compile-time type check, so the root must really be a
        // ResourceRoot at runtime or a ClassCastException follows.
        return (ResourceRoot) (Object) database.getRoot();
    }

    @Override
    public ClassLoaderDelegate getClassLoaderDelegate() {
        return database.getClassLoaderDelegate();
    }

    @Override
    public Object execute(final calnolio.plaf.jre.service.res.resource.Executable executable,
                          String ownerId,
                          String ownerClassName,
                          boolean noLocking,
                          @Nullable LockOwner lockOwner,
                          int numOfRetriesOnLockingTimeout)
            throws DatabaseAccessException, DatabaseException, TimeoutException {
        if (noLocking) {
            // The anonymous read access wraps the executable and passes its return value to
            // setResult.
            final SarahReadAccess readAccess = new SarahReadAccess(ownerId, ownerClassName) {
                @Override
                protected void execute() throws Exception {
                    setResult(executable.execute());
                }
            };
            return database.getDatabaseAccessExecutor().execute(readAccess);
        } else {
            // write access with retry loop on locking timeouts
            int tries = 0;
            do {
                // A fresh write access is built on every attempt instead of resubmitting the one
                // that timed out.
                final SarahWriteAccess writeAccess = new SarahWriteAccess(ownerId,
                        ownerClassName,
                        WriteTransaction.ExecutionPriority.NORMAL,
                        lockOwner) {
                    @Override
                    protected void execute() throws Exception {
                        setResult(executable.execute());
                    }
                };
                try {
                    return database.getDatabaseAccessExecutor().execute(writeAccess);
                } catch (TimeoutException e) {
                    // tries is compared before it is incremented. With
                    // numOfRetriesOnLockingTimeout = 2 there are three attempts: timeouts at tries
                    // 0 and 1 loop again, and the third timeout (tries 2) is rethrown. A value of
                    // 0 or below rethrows the first timeout.
                    if (tries++ >= numOfRetriesOnLockingTimeout) {
                        throw e;
                    }
                }
            } while (true);
        }
    }
}
