/*
 * Write access base and factories that build a write access from a Callable or an Executable,
 * optionally with an execution priority and a lock owner. Every constructor names the access
 * "user:function" and stores the user id, replacing null with "Administrator" in both places. The
 * Callable variants store their return value as the result, the Executable variants none. An
 * unloaded IMDB is loaded for execution through DatabaseUtils, as in the read accesses.
 */
package com.calnolio.sarah.server.modelaccess;

import java.util.concurrent.Callable;

import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;
import ln.imdb.WriteAccess;
import ln.imdb.locking.LockOwner;
import ln.imdb.txn.WriteTransaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SarahWriteAccess<T> extends WriteAccess<T> {

    /**
     * User id with null already replaced, matching the prefix of the access name.
     */
    @NotNull
    private final String anonymousUserId;


    /**
     * Uses the base class's default priority and lock owner; the Callable's return value becomes
     * the write result.
     */
    public static SarahWriteAccess createSarahWriteAccess(final String userId,
            final String functionalName,
            final Callable<?> callable) {
        return new SarahWriteAccess(userId, functionalName) {
            @Override
            protected void execute() throws Exception {
                setResult(callable.call());
            }
        };
    }

    /**
     * Default priority and lock owner; the Executable runs for its side effects and sets no
     * result.
     */
    public static SarahWriteAccess createSarahWriteAccess(final String userId, final String functionalName, final DatabaseAccess.Executable executable) {
        return new SarahWriteAccess(userId, functionalName) {
            @Override
            protected void execute() throws Exception {
                executable.execute();
            }
        };
    }

    /**
     * Passes the given execution priority to the base class; no result is set.
     */
    public static SarahWriteAccess createSarahWriteAccess(final String userId,
            final String functionalName,
            final WriteTransaction.ExecutionPriority executionPriority,
            final DatabaseAccess.Executable executable) {
        return new SarahWriteAccess(userId, functionalName, executionPriority) {
            @Override
            protected void execute() throws Exception {
                executable.execute();
            }
        };
    }

    /**
     * Passes priority and lock owner to the base class and stores the Callable's return value as
     * the result.
     */
    public static SarahWriteAccess createSarahWriteAccess(final String userId,
            final String functionalName,
            final WriteTransaction.ExecutionPriority executionPriority,
            final LockOwner lockOwner,
            final Callable<?> callable) {
        return new SarahWriteAccess(userId, functionalName, executionPriority, lockOwner) {
            @Override
            protected void execute() throws Exception {
                setResult(callable.call());
            }
        };
    }

    /**
     * Same as the Callable variant with priority and lock owner, but sets no result.
     */
    public static SarahWriteAccess createSarahWriteAccess(final String userId,
            final String functionalName,
            final WriteTransaction.ExecutionPriority executionPriority,
            final LockOwner lockOwner,
            final DatabaseAccess.Executable executable) {
        return new SarahWriteAccess(userId, functionalName, executionPriority, lockOwner) {
            @Override
            protected void execute() throws Exception {
                executable.execute();
            }
        };
    }

    /**
     * For example null and "save" give the name "Administrator:save" and the anonymous user id
     * "Administrator".
     */
    protected SarahWriteAccess(@Nullable final String userId, final String functionalName) {
        super((userId == null ? "Administrator" : userId) + ":" + functionalName);
        anonymousUserId = (userId == null ? "Administrator" : userId);
    }

    /**
     * Adds the execution priority to the base constructor call; naming rule unchanged.
     */
    protected SarahWriteAccess(@Nullable final String userId, final String functionalName, final WriteTransaction.ExecutionPriority executionPriority) {
        super((userId == null ? "Administrator" : userId) + ":" + functionalName, executionPriority);
        anonymousUserId = (userId == null ? "Administrator" : userId);
    }

    /**
     * Adds priority and lock owner to the base constructor call; naming rule unchanged.
     */
    protected SarahWriteAccess(@Nullable final String userId, final String functionalName, final WriteTransaction.ExecutionPriority executionPriority, final LockOwner lockOwner) {
        super((userId == null ? "Administrator" : userId) + ":" + functionalName, executionPriority, lockOwner);
        anonymousUserId = (userId == null ? "Administrator" : userId);
    }


    @Override
    public void handleUnloadedIMDB(final ModuleIMDB imdb) throws DatabaseException, TimeoutException {
        // Delegates to DatabaseUtils.loadIMDBForExecution, the same call the read accesses use.
        DatabaseUtils.loadIMDBForExecution(imdb);
    }

    /**
     * Final, so subclasses cannot report a user other than the one in the access name.
     */
    @NotNull
    public final String getAnonymousUserId() {
        return anonymousUserId;
    }
}
