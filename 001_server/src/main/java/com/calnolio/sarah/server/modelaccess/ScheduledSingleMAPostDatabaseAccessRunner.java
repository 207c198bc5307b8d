/*
 * Runs a subclass's run() inside a database access scheduled after another access: a read access
 * when readOnly is set, otherwise a write access with high priority. The session of the creating
 * thread is captured and bound to the executing thread for the duration, then client session data
 * is notified and the binding released. This object also serves as the exception handler, logging
 * illegal user actions and locking failures against the session user and rethrowing other causes.
 */
package com.calnolio.sarah.server.modelaccess;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;

import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.ScheduledDatabaseAccessRunnerExecutionContext;
import ln.imdb.ScheduledPostDatabaseAccessExceptionHandler;
import ln.imdb.ScheduledPostDatabaseAccessRunner;
import ln.imdb.txn.WriteTransaction;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.Nullable;

public abstract class ScheduledSingleMAPostDatabaseAccessRunner
        implements ScheduledPostDatabaseAccessRunner, ScheduledPostDatabaseAccessExceptionHandler {
    /**
     * Static counter shared by all instances and incremented at each construction to number runner
     * names, e.g. the second runner made as "sync" is named "sync # 2".
     */
    private static int instanceCounter = 0;
    private final String name;
    @Nullable
    private final Session session;
    private final boolean readOnly;

    /**
     * Captures the creating thread's session only if that thread is registered with
     * SessionManager; otherwise the run has no session.
     */
    protected ScheduledSingleMAPostDatabaseAccessRunner(final String name, final boolean readOnly) {
        this(name, SessionManager.isThreadRegistered() ? SessionManager.currentSession() : null, readOnly);
    }

    protected ScheduledSingleMAPostDatabaseAccessRunner(
            final String name,
            @Nullable final Session session,
            final boolean readOnly) {
        this.name = name + " # " + ++instanceCounter;
        this.session = session;
        this.readOnly = readOnly;
    }

    @Override
    public final void run(final ScheduledDatabaseAccessRunnerExecutionContext context) {
        // Built before the session is bound; its user id comes from the session field, not from
        // the executing thread.
        final DatabaseAccess databaseAccess = createDatabaseAccess();

        // Binds the captured session to the executing thread, which may not be the thread that
        // created this runner.
        if (session != null) {
            SessionManager.instance().registerCurrentThread(session);
        }
        try {
            context.executeDatabaseAccess(databaseAccess, this);
        } finally {
            // Runs in finally, so session data is notified and the thread unregistered even when
            // the access throws.
            if (session != null) {
                // session data is notified before the current thread gets unregistered
                if (session instanceof CalnoLioClientSession) {
                    ((CalnoLioClientSession) session).notifySessionData();
                }
                SessionManager.unregisterCurrentThreadIfPossible(session);
            }
        }
    }

    @Override
    public void handleException(
            final DatabaseAccessException exception,
            final ScheduledDatabaseAccessRunnerExecutionContext context) {
        final Throwable targetException = exception.getTargetException();

        // Illegal user actions and locking exceptions are logged at info level with the model key
        // and session user name and then swallowed; without a session they are dropped without
        // logging.
        if (targetException instanceof IllegalUserActionException) {
            if (session == null) {
                return;
            }
            SarahLogger.infoIllegalUserAction(
                    context.getModelKey(),
                    session.getSessionUser().getUserName(),
                    (IllegalUserActionException) targetException
                                             );
        } else if (targetException instanceof LockingException) {
            if (session == null) {
                return;
            }
            SarahLogger.infoLockingException(
                    context.getModelKey(),
                    session.getSessionUser().getUserName(),
                    (LockingException) targetException
                                            );
        } else {
            // Every other cause propagates: unchecked ones as they are, checked ones wrapped in
            // IllegalStateException.
            if (targetException instanceof RuntimeException) {
                throw (RuntimeException) targetException;
            } else {
                throw new IllegalStateException(targetException);
            }
        }
    }

    /**
     * Body for subclasses; it is called from the execute method of the access built below, so it
     * runs inside that read or write access.
     */
    public abstract void run();

    private DatabaseAccess createDatabaseAccess() {
        final String functionalName = "ScheduledPostDatabaseAccess: " + name;
        // The session user's anonymous user id, or "-" when there is no session.
        final String userId = (session != null ? session.getSessionUser().getAnonymousUser() : "-");
        if (readOnly) {
            return new SarahReadAccess(userId, functionalName) {
                @Override
                protected void execute() {
                    ScheduledSingleMAPostDatabaseAccessRunner.this.run();
                }
            };
        } else {
            // Write runs use HIGH execution priority; read runs pass no priority.
            return new SarahWriteAccess(userId, functionalName, WriteTransaction.ExecutionPriority.HIGH) {
                @Override
                public void execute() {
                    ScheduledSingleMAPostDatabaseAccessRunner.this.run();
                }
            };
        }
    }
}
