package com.calnolio.sarah.client.communication.framework.servlet;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.LockServlet;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import ln.base_log.Logger;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class representing a lock on one or more objects on the server side.
 */
public class Lock
{
    @NotNull
    private final UUID uuid;

    @NotNull
    private final String lockIdentifier;

    public Lock()
    {
        this(null);
    }

    public Lock(@Nullable String identifier)
    {
        // A fresh random UUID per instance keeps identifiers distinct even when two Locks get the
        // same identifier text.
        this.uuid = UUID.randomUUID();

        if (identifier != null)
        {
            // For example, identifier "import" gives "import;<uuid>". Every server call is keyed
            // by this string, so locks taken by one instance are not shared with another instance.
            this.lockIdentifier = identifier + ";" + uuid;
        }
        else
        {
            lockIdentifier = uuid.toString();
        }
    }

    @NotNull
    public UUID getUUID()
    {
        return uuid;
    }

    @NotNull
    public String getLockIdentifier()
    {
        return lockIdentifier;
    }

    /**
     * Creates an exclusive lock on one object.
     *
     * @param entityId
     *            id of the object that should be locked.
     * @throws LockingException
     *             if some lock already exist.
     */
    public void lockObject(long entityId) throws LockingException
    {
        lockObjects(Collections.singleton(entityId), false);
    }

    /**
     * Creates an shared lock on one object.
     *
     * @param entityId
     *            id of the object that should be locked.
     * @throws LockingException
     *             if some lock already exist.
     */
    public void lockSharedObject(long entityId) throws LockingException
    {
        lockObjects(Collections.singleton(entityId), true);
    }

    /**
     * Creates an exclusive lock on many objects.
     *
     * @param entityIds
     *            ids of the objects that should be locked.
     * @throws LockingException
     *             if some lock already exist.
     */
    public void lockObjects(Set<Long> entityIds) throws LockingException
    {
        lockObjects(entityIds, false);
    }

    /**
     * Creates a lock on objects.
     *
     * @param entityIds
     *            ids of the objects that should be locked.
     * @param shared
     *            {@code true} if the lock should be shared. {@code false} if lock should be exclusive.
     * @throws LockingException
     *             if some lock already exist.
     */
    public void lockObjects(Set<Long> entityIds, boolean shared) throws LockingException
    {
        try
        {
            // Any ServerAccessException is wrapped in a LockingException, so callers handle
            // refused locks and failed server calls the same way.
            ServletAccess.get(LockServlet.class).createLocks(entityIds, lockIdentifier, shared);
        }
        catch (ServerAccessException e)
        {
            throw new LockingException(e);
        }
    }

    /**
     * Removes the created lock on this object. The lock has to be created by this utility class.
     *
     * @param entityId
     *            id of the object that is locked by this utility class.
     */
    public void unlockObject(long entityId)
    {
        try
        {
            // The last argument gives the lock kind: false here, true in unlockSharedObject. A
            // failed release is only logged and never reaches the caller.
            ServletAccess.get(LockServlet.class).deleteLockOnObject(entityId, lockIdentifier, false);
        }
        catch (ServerAccessException e)
        {
            Logger.fatal(e);
        }
    }

    /**
     * Removes the created shared lock on this object. The lock has to be created by this utility class.
     *
     * @param entityId
     *            id of the object that is locked by this utility class.
     */
    public void unlockSharedObject(long entityId)
    {
        try
        {
            ServletAccess.get(LockServlet.class).deleteLockOnObject(entityId, lockIdentifier, true);
        }
        catch (ServerAccessException e)
        {
            Logger.fatal(e);
        }
    }

    /**
     * Removes the created lock on all objects that is responsible for this utility class.
     */
    public void unlockAllObjects()
    {
        try
        {
            // A single call keyed only by the identifier, with no entity ids. Failures are logged,
            // the same as for the single unlocks.
            ServletAccess.get(LockServlet.class).deleteAllLocks(lockIdentifier);
        }
        catch (ServerAccessException e)
        {
            Logger.fatal(e);
        }
    }

    /**
     * Checks on the server if this utility class lock on this object exists.
     *
     * @param entityId
     *            the id of the objects that might be locked by this utility class.
     * @return {@code true} if an lock exist on the objects and the lock on this object is created by this utility
     *         class.
     */
    public boolean isHoldingLock(long entityId)
    {
        try
        {
            return ServletAccess.get(LockServlet.class).readIsHoldingLock(entityId, lockIdentifier);
        }
        catch (ServerAccessException e)
        {
            Logger.fatal(e);
            // Unlike the unlock methods, a failed check has no meaningful boolean to return, so it
            // is rethrown unchecked after logging.
            throw new RuntimeException(e);
        }
    }
}
