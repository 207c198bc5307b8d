/*
 * Read access base and factories that name each access "user:function", use "Administrator" when
 * no user id is given, and handle an unloaded IMDB by loading it for execution through
 * DatabaseUtils.
 */
package com.calnolio.sarah.server.modelaccess;

import java.util.concurrent.Callable;

import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.ReadAccess;
import ln.imdb.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SarahReadAccess<T> extends ReadAccess<T> {

    /**
     * Same user id that appears in the access name, with null already replaced, so it is never
     * null.
     */
    @NotNull
    private final String anonymousUserId;

    public static SarahReadAccess createSarahReadAccess(final String userId,
            final String functionalName,
            final Callable<?> callable) {
        return new SarahReadAccess(userId, functionalName) {
            @Override
            protected void execute() throws Exception {
                // The Callable's return value becomes the read result; the Executable variant sets
                // none.
                setResult(callable.call());
            }
        };
    }

    public static SarahReadAccess createSarahReadAccess(final String userId,
            final String functionalName,
            final DatabaseAccess.Executable executable) {
        return new SarahReadAccess(userId, functionalName) {
            @Override
            protected void execute() throws Exception {
                executable.execute();
            }
        };
    }

    /**
     * For example null and "report" give the name "Administrator:report" and the anonymous user id
     * "Administrator".
     */
    protected SarahReadAccess(@Nullable final String userId, final String functionalName) {
        super((userId == null ? "Administrator" : userId) + ":" + functionalName);
        anonymousUserId = (userId == null ? "Administrator" : userId);
    }

    @Override
    public void handleUnloadedIMDB(final ModuleIMDB imdb) throws DatabaseException, TimeoutException {
        DatabaseUtils.loadIMDBForExecution(imdb);
    }

    /**
     * Final, so subclasses cannot report a different user than the one in the access name.
     */
    @NotNull
    public final String getAnonymousUserId() {
        return anonymousUserId;
    }
}
