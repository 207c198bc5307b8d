package com.calnolio.sarah.server.communication.framework.internal;

import com.calnolio.sarah.server.session.CalnoLioClientSession;

import java.util.TimerTask;
import java.util.UUID;

import ln.imdb.txn.TransactionCancelCause;

import org.jetbrains.annotations.NotNull;

/**
 * This TimerTask will abort the request after the set time elapsed.
 * This will only fire as long as the timer is not cancelled.
 */
public class AbortDatabaseAccessTask extends TimerTask {

    // used to identify the request on the client side for which the request itself needs to be aborted.
    private UUID requestId;
    // used to abort the request for the client session.
    private CalnoLioClientSession clientSession;
    // run when the task is cancelled or has run
    private Runnable cleanup;

    /**
     * cleanup runs on every cancel() call, even after the task has fired or was already cancelled.
     * It must therefore tolerate repeated calls.
     */
    AbortDatabaseAccessTask(@NotNull UUID requestId, CalnoLioClientSession clientSession, Runnable cleanup) {
        this.requestId = requestId;
        this.clientSession = clientSession;
        this.cleanup = cleanup;
    }

    /**
     * Copy constructor.
     *
     * @param task the task to copy fields from
     */
    AbortDatabaseAccessTask(AbortDatabaseAccessTask task) {
        // A java.util.TimerTask can be scheduled only once, so scheduling the same abort again
        // needs a new instance such as this copy. The copy shares the same session and cleanup.
        this.requestId = task.requestId;
        this.clientSession = task.clientSession;
        this.cleanup = task.cleanup;

    }

    @Override
    public boolean cancel() {
        // cleanup runs before super.cancel(), so it runs whatever cancel() returns.
        cleanup.run();

        return super.cancel();
    }

    /**
     * {@inheritDoc}
     * Calls {@link CalnoLioClientSession#abortServletRequest(UUID, TransactionCancelCause)} on the client session
     * with {@link TransactionCancelCause#CANCELLED_AUTOMATICALLY}.
     */
    @Override
    public void run() {
        // The request is aborted first and only then cleaned up. If the abort throws, cleanup does
        // not run.
        clientSession.abortServletRequest(requestId, TransactionCancelCause.CANCELLED_AUTOMATICALLY);
        cleanup.run();
    }
}
