/*
 * Unblocked read access with typed factories for a Callable or an Executable, named
 * "user:function" and loading an unloaded IMDB for execution like the other access types here.
 */
package com.calnolio.sarah.server.modelaccess;

import java.util.concurrent.Callable;

import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;
import ln.imdb.UnblockedReadAccess;

public abstract class SarahUnblockedReadAccess<E> extends UnblockedReadAccess<E> {

    /**
     * Generic, so the Callable's result type E matches the access type; its return value is stored
     * with setResult.
     */
    public static <E> SarahUnblockedReadAccess<E> createSarahUnblockedReadAccess(final String userId,
            final String functionalName,
            final Callable<E> callable) {
        return new SarahUnblockedReadAccess<E>(userId, functionalName) {
            @Override
            protected void execute() throws Exception {
                setResult(callable.call());
            }
        };
    }

    /**
     * The Executable variant stores no result, so E is left unset.
     */
    public static <E> SarahUnblockedReadAccess<E> createSarahUnblockedReadAccess(final String userId,
            final String functionalName,
            final DatabaseAccess.Executable executable) {
        return new SarahUnblockedReadAccess<E>(userId, functionalName) {
            @Override
            protected void execute() throws Exception {
                executable.execute();
            }
        };
    }

    /**
     * Unlike the read and write accesses, userId is taken as given with no "Administrator"
     * substitute; "u1" and "scan" give "u1:scan".
     */
    protected SarahUnblockedReadAccess(final String userId, final String functionalName) {
        super(userId + ':' + functionalName);
    }

    @Override
    public void handleUnloadedIMDB(final ModuleIMDB imdb) throws DatabaseException, TimeoutException {
        // Same loading path as SarahReadAccess and SarahWriteAccess.
        DatabaseUtils.loadIMDBForExecution(imdb);
    }
}
