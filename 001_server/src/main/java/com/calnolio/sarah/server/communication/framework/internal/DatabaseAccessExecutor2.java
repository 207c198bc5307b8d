/*
 * Runs a caller's executable either directly or inside a read or write access that the session
 * executes. createTransaction captures the request's class and method keys, which serve only to
 * describe the transaction. Database errors are unwrapped to the original ServerAccessException
 * when one is the target; otherwise they are wrapped in a new ServerAccessException. Read and
 * write paths cast the session to DatabaseUserSession, so they require one.
 */
package com.calnolio.sarah.server.communication.framework.internal;

import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;

import ln.base_util.TargetExceptionOwner;
import ln.base_util.Tuple;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.locking.LockOwner;
import ln.imdb.txn.WriteTransaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Executes servlet and data model generator calls in read or write transactions of a database user session.
 */
class DatabaseAccessExecutor2
{
    private Session session;

    DatabaseAccessExecutor2(Session session)
    {
        this.session = session;
    }

    AccessTransaction createTransaction(@NotNull AccessRequest accessRequest)
    {
        return new AccessTransaction(accessRequest);
    }

    /**
     * execute the executable in a read transaction of the session.
     */
    void executeRead(@NotNull DatabaseAccess.Executable executable, @NotNull AccessTransaction accessTransaction) throws ServerAccessException, TimeoutException
    {
        // Assertions only run when enabled with -ea; otherwise an LNSASession reaches the cast
        // below.
        assert !(session instanceof LNSASession) : "snh: you cannot call a servlet or data model generator with database access from the LN.Server Administrator";

        // For class key 3 and method key 7 the description is "ServletKey: 3 with MethodKey: 7".
        String description = getTransactionDescription(accessTransaction);

        // The access runs as the session user's anonymous user and just delegates to the
        // executable.
        SarahReadAccess readAccess = new SarahReadAccess(session.getSessionUser().getAnonymousUser(), description)
        {
            @Override
            protected void execute() throws Exception
            {
                executable.execute();
            }
        };

        // The session executes the access; exceptions from the executable come back wrapped in the
        // database exceptions caught below.
        try
        {
            ((DatabaseUserSession)session).execute(readAccess);
        }
        catch(DatabaseAccessException | DatabaseException e)
        {
            // If the executable threw a ServerAccessException, the caller gets that same instance
            // instead of a wrapped one.
            if(e instanceof TargetExceptionOwner)
            {
                Throwable targetException = ((TargetExceptionOwner)e).getTargetException();
                if(targetException instanceof ServerAccessException)
                {
                    throw (ServerAccessException)targetException;
                }
            }

            // Any other database failure, including a TimeoutException target, becomes a new
            // ServerAccessException.
            throw new ServerAccessException(e);
        }
    }

    /**
     * No transaction is opened; TimeoutException and ServerAccessException pass through unchanged,
     * and every other exception, including runtime ones, is wrapped.
     */
    void executeDirectly(@NotNull DatabaseAccess.Executable executable) throws ServerAccessException, TimeoutException
    {
        try
        {
            executable.execute();
        }
        catch(TimeoutException | ServerAccessException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new ServerAccessException(e);
        }
    }

    /**
     * execute the executable in a write transaction of the session, optionally with the given lock owner.
     */
    void executeWrite(@NotNull DatabaseAccess.Executable executable, @NotNull AccessTransaction accessTransaction, @Nullable LockOwner owner) throws ServerAccessException, TimeoutException
    {
        assert !(session instanceof LNSASession) : "snh: you cannot call a servlet with database access from the LN.Server Administrator";

        String description = getTransactionDescription(accessTransaction);

        // Runs at NORMAL priority with the given lock owner, which may be null.
        SarahWriteAccess writeAccess = new SarahWriteAccess(session.getSessionUser().getAnonymousUser(), description, WriteTransaction.ExecutionPriority.NORMAL, owner)
        {
            @Override
            protected void execute() throws Exception
            {
                executable.execute();
            }
        };

        try
        {
            ((DatabaseUserSession)session).execute(writeAccess);
        }
        catch(DatabaseAccessException | DatabaseException e)
        {
            // If the wrapped target exception is a ServerAccessException, rethrow it as is;
            // otherwise wrap the caught exception.
            if(e instanceof TargetExceptionOwner)
            {
                Throwable targetException = ((TargetExceptionOwner)e).getTargetException();
                if(targetException instanceof ServerAccessException)
                {
                    throw (ServerAccessException)targetException;
                }
            }

            // Same wrapping rule as executeRead.
            throw new ServerAccessException(e);
        }
    }

    private String getTransactionDescription(AccessTransaction accessTransaction)
    {
        StringBuilder sb = new StringBuilder();
        // Without keys the description is an empty string.
        if(accessTransaction.getKeys() != null)
        {
            sb.append("ServletKey: ");
            sb.append(accessTransaction.getKeys().getElement1());
            sb.append(" with MethodKey: ");
            sb.append(accessTransaction.getKeys().getElement2());
        }
        return sb.toString();
    }

    /**
     * Inner class with a private constructor, so it is only created through createTransaction of
     * an executor.
     */
    class AccessTransaction
    {
        private Tuple<Integer, Integer> keys;

        private AccessTransaction(AccessRequest accessRequest)
        {
            // Stores the request's class key as element 1 and its method key as element 2, read
            // back by getTransactionDescription.
            this.keys = new Tuple<>(accessRequest.getClassKey(), accessRequest.getMethodKey());
        }

        private Tuple<Integer, Integer> getKeys()
        {
            return keys;
        }
    }

}
