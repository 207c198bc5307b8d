/*
 * Base for model-bound user sessions. The constructor refuses to start unless licensing is
 * activated and the per-model login limit still allows one more session, and subclasses call
 * postConstruction afterwards to register with SessionManager. Database accesses and lock calls go
 * to the base in-memory database of the session's model key. The session remembers each LockOwner
 * it locked through, so destroy can release all of their locks before clearing the model key.
 * After that, getModelKey throws on any further access.
 */
package com.calnolio.sarah.server.session;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.shared.misc.ModelSessionKey;
import com.calnolio.user.shared.misc.SessionUser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Name;
import ln.base_data.time.point.UTC;
import ln.base_data.uri.URIPath;
import ln.base_locale.BaseLocaleManager;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.locking.LockManager;
import ln.imdb.locking.LockOwner;
import ln.imdb.locking.Lockable;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.ReadTransaction;
import ln.imdb.txn.Transaction;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract Session class for all sessions connected to database.
 */
abstract public class DatabaseUserSession extends AbstractSession {

    /** Cleared when the session is destroyed. */
    @Nullable
    private ModelKey modelKey;

    /**
     * Owners that took locks through lock(). An owner is dropped once it holds no locked objects,
     * and only owners listed here can be unlocked through this session.
     */
    private final Set<LockOwner> lockOwners = new HashSet<>();

    /**
     * Drawn from SessionManager at construction and used as the id of the node built in
     * createTreeDataNode.
     */
    private final long sessionNumber;

    /**
     * Executes a database access directly without a session.
     *
     * @param modelKey Identifies the model.
     * @param databaseAccess The database access to execute.
     * @param <E> The return type of the database access.
     * @return The return value of the database access.
     */
    protected static <E> E execute(ModelKey modelKey, DatabaseAccess databaseAccess) throws DatabaseException, TimeoutException, DatabaseAccessException {
        // Runs against the given model key with no session, so no session state or lock tracking
        // applies. The result is an unchecked cast to whatever E the caller expects.
        return (E) IMDBManager.instance().getBaseIMDB(modelKey).getDatabaseAccessExecutor().execute(databaseAccess);
    }

    protected DatabaseUserSession(@NotNull ModelKey modelKey, SessionUser sessionUser, String sessionID, UserSecurityManager securityManager) throws DatabaseException, LNAuthenticateException {
        super(sessionUser, sessionID, securityManager);

        this.modelKey = modelKey;
        // Requested before the checks below, so it is drawn even when construction then throws.
        this.sessionNumber = SessionManager.instance().nextSessionNumber();

        {
            LicensingState licensingState = LicenseController.getInstance().getLicensingState();
            if (licensingState != LicensingState.ACTIVATED) {
                throw new DatabaseException(UITextBlock.textDE("Der Zugriff auf die Datenbank ist zurzeit gesperrt, da der Atlas OLAP Server über keine gültige Lizenz verfügt (%1).\nBitte führen Sie zunächst den Lizenzierungsvorgang durch und melden sich danach erneut an!")
                        .param("%1", licensingState.getUiText()).build());
            }
        }

        {
            // The +1 counts the session being created, which is not yet registered because
            // registration happens in postConstruction. For example, with 4 sessions already on
            // the model, 5 is checked against the limit.
            int loginCount = SessionManager.instance().getDatabaseUserSessionCount(modelKey) + 1;
            if (ServerConfig.getInstance().getRestrictionsConfig().loginCountExceeded(loginCount)) {
                throw LNAuthenticateException.createTooManyUsersLoggedInException();
            }
        }

    }

    public <E> E execute(DatabaseAccess databaseAccess) throws DatabaseAccessException, DatabaseException, TimeoutException {
        return (E) IMDBManager.instance().getBaseIMDB(getModelKey()).getDatabaseAccessExecutor().execute(databaseAccess);
    }

    @NotNull
    public ModelKey getModelKey() {
        // modelKey is null only after destroy, so an ended session is reported to the user here
        // instead of failing with a NullPointerException further on.
        if (modelKey == null) {
            throw new IllegalUserActionException(UITextBlock.DE("Die Aktion konnte nicht durchgeführt werden, da die dazugehörige Sitzung beendet wurde.\n" +
                    "Bitte starten Sie den Atlas Client und führen Sie die Aktion erneut durch!"));
        }
        return modelKey;
    }

    @Nullable
    ModelKey findModelKey() {
        return modelKey;
    }

    public void lock(Lockable lockable, LockOwner lockOwner) throws LockingException {
        getBaseIMDBLockManager().lock(lockable, lockOwner);
        // The owner is recorded only after the lock manager call returns, so a LockingException
        // leaves it untracked.
        lockOwners.add(lockOwner);
    }

    public void unlock(Lockable lockable, LockOwner lockOwner) {
        // Owners not locked through this session are rejected. After unlocking, an owner stays
        // tracked while it still holds other objects: an owner with two locks stays listed after
        // the first unlock and is removed after the second.
        if (lockOwners.contains(lockOwner)) {
            LockManager lockManager = getBaseIMDBLockManager();
            lockManager.unlock(lockable, lockOwner);
            if (lockManager.getLockedObjectCount(lockOwner) == 0) {
                lockOwners.remove(lockOwner);
            }
        } else {
            throw new RuntimeException("LockOwner: " + lockOwner + " unknown!");
        }
    }

    public void unlockAll(LockOwner lockOwner) {
        // Unlike unlock, an unknown owner is silently ignored here.
        if (lockOwners.contains(lockOwner)) {
            LockManager lockManager = getBaseIMDBLockManager();
            lockManager.unlockAll(lockOwner);
            lockOwners.remove(lockOwner);
        }
    }

    public LockOwner getLockOwner(Lockable lockable) {
        return getBaseIMDBLockManager().getLockOwner(lockable);
    }
    public Set<LockOwner> getLockOwners(Lockable lockable) {
        return getBaseIMDBLockManager().getLockOwners(lockable);
    }

    public boolean holdsLock(Lockable lockable, LockOwner lockOwner) {
        return getBaseIMDBLockManager().holdsLock(lockable, lockOwner);
    }

    public boolean isLockHeld(Lockable lockable) {
        return getBaseIMDBLockManager().isLockHeld(lockable);
    }

    public int getLockedObjectCount() {
        int lockedObjectCount = 0;
        LockManager lockManager = getBaseIMDBLockManager();
        // Only owners tracked by this session are counted, so locks taken directly on the lock
        // manager are not included.
        for (LockOwner lockOwner : lockOwners) {
            lockedObjectCount += lockManager.getLockedObjectCount(lockOwner);
        }
        return lockedObjectCount;
    }

    @Override
    public void destroy() {
        // Repeated calls do nothing. Locks are released first because getBaseIMDBLockManager needs the
        // model key that is cleared last.
        if (!destroyed) {
            releaseAllLocks();
            super.destroy();
            modelKey = null;
        }
    }


    public TreeDataNode createTreeDataNode() {
        // The node id is the session number. The session user's node data is merged in, and then a
        // ModelSessionKey pointing back at the node is attached. This throws if the session is
        // destroyed.
        TreeDataNode treeDataNode = new TreeDataNode(sessionNumber, Name.NIL, null, URIPath.NIL);
        treeDataNode.updateBy(getSessionUser().createTreeDataNode());
        treeDataNode.setUserObject("defaultUserObject", new ModelSessionKey(getModelKey(), getSessionID(), treeDataNode));
        return treeDataNode;
    }

    @Override
    public String getStatus() {
        StringBuilder result = new StringBuilder(super.getStatus());
        // Takes the threads SessionManager reports as active for this session and skips those
        // without a transaction. Each transaction is listed as read, or as write if it is not a
        // ReadTransaction, with its id, description and start time.
        List<Transaction> txns = SessionManager.instance().getActiveThreads(this).stream().map(Transaction::getTransaction).filter(Objects::nonNull).collect(Collectors.toList());
        if (txns.isEmpty()) {
            result.append("  - 0 transactions running\n");
        } else {
            for (Transaction txn : txns) {
                result
                        .append("  - running transaction: ")
                        .append(txn instanceof ReadTransaction ? "read" : "write")
                        .append(", ").append(txn.getId())
                        .append(", \"").append(getTransactionDescription(txn)).append("\"")
                        .append(", started ").append(UTC.valueOf(txn.getStartTime()).format(BaseLocaleManager.getDataFormatContext()))
                        .append("\n");
            }
        }
        return result.toString();
    }

    private String getTransactionDescription(Transaction transaction) {
        String txnName = transaction.getName();

        // remove prefix of transaction names
        String marker = ":";
        // Drops everything up to and including the first colon, so "abc:load data" becomes "load
        // data". Names without a colon are kept whole.
        int index = txnName.indexOf(marker);
        if (index >= 0) {
            txnName = txnName.substring(index + marker.length());
        }

        return txnName;
    }

    @Override
    protected void postConstruction() {
        // Subclasses call this once construction has finished, as ExcelSession.create does, so
        // that only fully built sessions are registered.
        SessionManager.instance().registerSession(this);
    }

    int getSessionIndex() {
        // The position of this session in the model's ordered session list, or -1 if it is not
        // there. This throws once the session is destroyed.
        return SessionManager.instance().getAllDatabaseUserSessionsAsOrderedList(getModelKey()).indexOf(this);
    }

    private void releaseAllLocks()
    {
        LockManager lockManager = getBaseIMDBLockManager();
        Iterator<LockOwner> lockOwnerIterator = lockOwners.iterator();
        // Removing through the iterator empties lockOwners during the loop without a
        // ConcurrentModificationException.
        while (lockOwnerIterator.hasNext()) {
            LockOwner lockOwner = lockOwnerIterator.next();
            lockManager.unlockAll(lockOwner);
            lockOwnerIterator.remove();
        }
    }

    private LockManager getBaseIMDBLockManager() {
        try {
            return IMDBManager.instance().getBaseIMDB(getModelKey()).getLockManager();
        } catch (DatabaseException databaseException) {
            // A failed database lookup becomes unchecked, so the lock methods need not declare
            // DatabaseException.
            throw new IllegalStateException(databaseException); // should not happen
        }
    }
}
