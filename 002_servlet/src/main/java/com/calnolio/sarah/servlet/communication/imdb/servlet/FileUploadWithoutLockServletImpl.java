/*
 * Uploads a file to a model file owner looked up by OID, after checking that any lock on it
 * belongs to the session user. The session supplies the anonymous user, user name and model key. A
 * read access loads the owner, and its lock owner is taken from the session when it is Lockable.
 * verifyLockOwner fails early inside a second read access when another user holds the lock. A
 * write access then re-reads the owner, repeats the lock check and calls uploadFile. Database,
 * access and timeout failures are wrapped in ServerAccessException.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.util.ModelFileOwner;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.FileUploadWithoutLockServlet;

import ln.base_util.Util;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.locking.LockOwner;
import ln.imdb.locking.Lockable;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.WriteTransaction;

/**
 * Uploads a file to a {@link ModelFileOwner} without requiring a lock.
 */
public class FileUploadWithoutLockServletImpl extends AbstractPlainServlet implements FileUploadWithoutLockServlet
{
    /**
     * Loads the owner in its own read access first, so the lock owner can be found and checked
     * before the write access is opened.
     */
    @Override
    public void executeUploadFile(final long modelFileOwnerOID, final String uploadKey) throws ServerAccessException
    {
        try
        {
            DatabaseUserSession session = (DatabaseUserSession) getSession();
            final String anonymousUser = session.getSessionUser().getAnonymousUser();
            final String userName = session.getSessionUser().getName();
            final ModelKey modelKey = session.getModelKey();

            final ModelFileOwner modelFileOwner = getModelFileOwner(modelKey, anonymousUser, modelFileOwnerOID);

            LockOwner lockingUserNameOrNull;
            try
            {
                // An owner that is not Lockable gets a null lock owner, which skips both lock
                // checks below.
                lockingUserNameOrNull = (modelFileOwner instanceof Lockable) ? session.getLockOwner((Lockable) modelFileOwner) : null;
            }
            catch (DatabaseException e)
            {
                // Returns the same exception, so this rethrows it unchanged and the outer catch
                // wraps it in ServerAccessException.
                throw unwrapDatabaseException(e);
            }
            // A final copy, captured by the anonymous write access below.
            final LockOwner lockOwner = lockingUserNameOrNull;

            verifyLockOwner(modelKey, lockOwner, modelFileOwner, userName, anonymousUser);

            // The lock owner found above is passed to the write access, along with NORMAL
            // priority.
            SarahWriteAccess ma = new SarahWriteAccess(anonymousUser, "executeUploadFile", WriteTransaction.ExecutionPriority.NORMAL, lockOwner)
            {
                @Override
                protected void execute() throws Exception
                {
                    try
                    {
                        // Reads the owner again by OID inside the write access instead of reusing
                        // the instance loaded by the earlier read access.
                        ModelFileOwner modelFileOwner = (ModelFileOwner) IdentifiableManager.current().getIdentifiable(modelFileOwnerOID);
                        if (lockOwner != null)
                        {
                            try
                            {
                                // Only a lock held by a different user name stops the upload; a
                                // lock held by the session user lets it go ahead.
                                if (!Util.equals(lockOwner.getName(), userName))
                                {
                                    throw new ServerAccessException(((Lockable) modelFileOwner).createLockingException(lockOwner));
                                }
                            }
                            catch (IdentifiableNotFoundException e)
                            {
                                // The same exception comes back and is rethrown, so the catch
                                // below wraps it in ServerAccessException.
                                throw unwrapIdentifiableNotFound(e);
                            }
                        }
                        modelFileOwner.uploadFile(uploadKey);
                    }
                    catch (IdentifiableNotFoundException e)
                    {
                        throw new ServerAccessException(e);
                    }
                }

                private IdentifiableNotFoundException unwrapIdentifiableNotFound(IdentifiableNotFoundException e)
                        throws IdentifiableNotFoundException
                {
                    return e;
                }
            };
            IMDBManager.instance().getBaseIMDB(modelKey).getDatabaseAccessExecutor().execute(ma);
        }
        catch (DatabaseException | DatabaseAccessException | TimeoutException e)
        {
            throw new ServerAccessException(e);
        }
    }

    /**
     * The anonymous read access stores the identifiable as its result, and the executor returns it
     * to be cast to ModelFileOwner.
     */
    private ModelFileOwner getModelFileOwner(ModelKey modelKey, final String anonymousUser, final long modelFileOwnerOID)
            throws DatabaseException, TimeoutException, DatabaseAccessException
    {
        SarahReadAccess ma = new SarahReadAccess(anonymousUser, "readModelFileOwner")
        {
            @Override
            protected void execute() throws Exception
            {
                setResult(IdentifiableManager.current().getIdentifiable(modelFileOwnerOID));
            }
        };
        return (ModelFileOwner) IMDBManager.instance().getBaseIMDB(modelKey).getDatabaseAccessExecutor().execute(ma);
    }

    private void verifyLockOwner(ModelKey modelKey, final LockOwner lockOwner, final ModelFileOwner modelFileOwner,
            final String userName, final String anonymousUser) throws DatabaseException, TimeoutException, DatabaseAccessException
    {
        try
        {
            // Example: with the lock held by another user and the session user "b", the names
            // differ, so the read access below throws the locking exception.
            if (lockOwner != null && !Util.equals(lockOwner.getName(), userName))
            {
                SarahReadAccess nameMa = new SarahReadAccess(anonymousUser, "readNameForLockingException")
                {
                    @Override
                    protected void execute() throws Exception
                    {
                        // Only to generate the correct exception
                        throw new ServerAccessException(((Lockable) modelFileOwner).createLockingException(lockOwner));
                    }
                };
                IMDBManager.instance().getBaseIMDB(modelKey).getDatabaseAccessExecutor().execute(nameMa);
            }
        }
        catch (DatabaseException e)
        {
            throw unwrapDatabaseException(e);
        }
    }

    /**
     * Hands back the exception it is given, so callers write throw unwrapDatabaseException(e) to
     * rethrow it.
     */
    private DatabaseException unwrapDatabaseException(DatabaseException e) throws DatabaseException
    {
        return e;
    }
}
