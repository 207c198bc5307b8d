/*
 * Wraps an Executable or a Callable into a direct write access named by the user id and functional
 * name joined with a colon.
 */
package com.calnolio.sarah.server.modelaccess;

import java.util.concurrent.Callable;

import ln.imdb.DatabaseAccess;
import ln.imdb.DirectWriteAccess;

public abstract class SarahDirectWriteAccess extends DirectWriteAccess {

    public static SarahDirectWriteAccess createSarahDirectWriteAccess(final String userId,
            final String functionalName,
            final DatabaseAccess.Executable executable) {
        return new SarahDirectWriteAccess(userId, functionalName) {
            @Override
            protected void execute() throws Exception {
                executable.execute();
            }
        };
    }

    public static SarahDirectWriteAccess createSarahDirectWriteAccess(final String userId,
            final String functionalName,
            final Callable<?> callable) {
        return new SarahDirectWriteAccess(userId, functionalName) {
            @Override
            protected void execute() throws Exception {
                // The Callable's return value becomes the access result; the Executable variant
                // sets none.
                setResult(callable.call());
            }
        };
    }

    protected SarahDirectWriteAccess(
            final String userId,
            final String functionalName) {
        // For example "u1" and "import" give the name "u1:import".
        super(userId + ":" + functionalName);
    }
}
