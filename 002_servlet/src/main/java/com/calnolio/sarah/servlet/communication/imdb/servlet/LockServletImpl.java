/*
 * Exposes lock operations to the calling user's session and wraps lookup and locking failures in
 * ServerAccessException. Object locks belong to a LockOwner that is rebuilt on every call from the
 * session's user name, a caller-chosen identifier and a shared flag. Those owners are passed to
 * LockingHandler or straight to the session. File locks on model nodes instead use one exclusive
 * owner, created lazily and kept per servlet instance, and each change schedules a model edit
 * event. The servlet also checks tree permissions before a file upload and forwards the upload to
 * the model object.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.tree.LinkNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.util.ModelFileOwner;
import com.calnolio.sarah.server.session.CalnoLioDatabaseUserSession;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.servlet.communication.imdb.servlet.lock.LockingHandler;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.LockServlet;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.Set;

import ln.imdb.locking.LockOwner;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LockServletImpl extends AbstractIMDBServlet implements LockServlet {

    /**
     * Created on first use by getFileLockOwner, so it stays null until createLockOnFile or
     * deleteLockOnFile has run on this instance; readFileLockOwnerName compares against it by
     * identity.
     */
    private LockOwner fileLockOwner;

    @Override
    public void createLockOnObject(long identifiableObjectID, String identifier, boolean shared) throws ServerAccessException {
        try {
            // The owner is a new object built from the user name, the identifier and the shared
            // flag, not a stored reference, so every method here identifies a caller's locks by
            // those values.
            LockingHandler.acquireLockOn(identifiableObjectID, ((CalnoLioDatabaseUserSession)getSession()), createLockOwner(identifier, shared));
        } catch (IdentifiableNotFoundException | LockingException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public void deleteLockOnObject(long identifiableObjectID, String identifier, boolean shared) throws ServerAccessException {
        try {
            // Builds the owner the same way as createLockOnObject, so release is addressed with
            // the same identifier and shared flag used to acquire.
            LockingHandler.releaseLockOn(identifiableObjectID, (CalnoLioDatabaseUserSession) getSession(), createLockOwner(identifier, shared));
        } catch (IdentifiableNotFoundException ex) {
            throw new ServerAccessException(ex);
        }
    }

    @Override
    public void createLocks(Set<Long> identifiableObjectIDs, String identifier, boolean shared) throws ServerAccessException {
        try {
            // The whole ID set goes to LockingHandler in one call under a single owner, rather
            // than being locked one ID at a time.
            LockingHandler.acquireLocksOn(identifiableObjectIDs, (CalnoLioDatabaseUserSession) getSession(), createLockOwner(identifier, shared));
        } catch (LockingException | IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public void deleteLocks(Set<Long> identifiableObjectIDs, String identifier, boolean shared) throws ServerAccessException {
        try {
            LockingHandler.releaseLocksOn(identifiableObjectIDs, (CalnoLioDatabaseUserSession) getSession(), createLockOwner(identifier, shared));
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }

    }

    @Override
    public void deleteAllLocks(String identifier) throws ServerAccessException {
        // The caller does not say whether its locks were shared, so both owner variants are built
        // and each is asked to unlock all, covering locks taken either way under this identifier.
        LockOwner ownerSimple=createLockOwner(identifier, false);
        LockOwner ownerShared=createLockOwner(identifier, true);
        CalnoLioDatabaseUserSession session = (CalnoLioDatabaseUserSession) getSession();
        session.unlockAll(ownerSimple);
        session.unlockAll(ownerShared);
    }

    @Override
    public boolean readIsHoldingLock(long identifiableObjectID, String identifier) throws ServerAccessException {
        LockOwner ownerSimple=createLockOwner(identifier, false);
        LockOwner ownerShared=createLockOwner(identifier, true);
        CalnoLioDatabaseUserSession session=(CalnoLioDatabaseUserSession)getSession();
        try {
            Identifiable iob = IdentifiableManager.current().getIdentifiable(identifiableObjectID);
            // True when either the plain or the shared owner for this identifier holds the lock;
            // the second check runs only when the first is false.
            return session.holdsLock(iob, ownerSimple) || session.holdsLock(iob, ownerShared);
        } catch (IdentifiableNotFoundException ex) {
            throw new ServerAccessException(ex);
        }
    }

    @Override
    public boolean readIsLockHeld(long identifiableObjectID) throws ServerAccessException {
        CalnoLioDatabaseUserSession session=(CalnoLioDatabaseUserSession)getSession();
        try {
            // No owner is passed, so this asks about the object itself, unlike readIsHoldingLock,
            // which asks about one identifier.
            return session.isLockHeld(IdentifiableManager.current().getIdentifiable(identifiableObjectID));
        } catch (IdentifiableNotFoundException ex) {
            throw new ServerAccessException(ex);
        }
    }

    @Override
    public void createLockOnFile(long modelNodeObjectID) throws ServerAccessException {
        // The getter makes sure the field is initialised, so the owner passed to lock here is the
        // same instance that readFileLockOwnerName later compares against.
        LockOwner fileLockOwner = getFileLockOwner();
        CalnoLioDatabaseUserSession session = (CalnoLioDatabaseUserSession) getSession();
        try {
            // The ID must refer to a Node; any other type fails the cast with a
            // ClassCastException, which is not wrapped.
            Node modelNode = (Node)IdentifiableManager.current().getIdentifiable(modelNodeObjectID);
            session.lock(modelNode, fileLockOwner);
            // Runs only after lock returns normally; a LockingException skips the edit event.
            modelNode.scheduleModelEditEvent();
        } catch (LockingException | IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public void deleteLockOnFile(long modelNodeObjectID) throws ServerAccessException {
        LockOwner fileLockOwner = getFileLockOwner();
        CalnoLioDatabaseUserSession session = (CalnoLioDatabaseUserSession) getSession();
        try {
            Node modelNode = (Node)IdentifiableManager.current().getIdentifiable(modelNodeObjectID);
            session.unlock(modelNode, fileLockOwner);
            // The edit event is scheduled after unlocking as well, so both lock changes are
            // announced.
            modelNode.scheduleModelEditEvent();
        } catch (IdentifiableNotFoundException ex) {
            throw new ServerAccessException(ex);
        }    }

    @Nullable
    @Override
    public String readFileLockOwnerName(long modelNodeObjectID) throws ServerAccessException {
        CalnoLioDatabaseUserSession session = (CalnoLioDatabaseUserSession)getSession();
        try {
            Node modelNode = (Node)IdentifiableManager.current().getIdentifiable(modelNodeObjectID);
            // Null here means nobody holds a file lock on the node.
            LockOwner fileLockOwner = session.getLockOwner(modelNode);
            if (fileLockOwner == null) {
                return null;
            }
            //else
            if (fileLockOwner == this.fileLockOwner) {
                // The identity check matches only the owner cached by this servlet instance. If
                // another user holds the lock, or this instance never created its owner (field
                // still null), the code falls through and returns the owner's name.
                return "MYSELF";
            }
            //else
            return fileLockOwner.getName();
        } catch (IdentifiableNotFoundException ex) {
            throw new ServerAccessException(ex);
        }
    }

    @Override
    public boolean readHasRightToUploadFile(long modelNodeObjectID, String cmsParameter) throws ServerAccessException {
        try {
            Node node = (Node)IdentifiableManager.current().getIdentifiable(modelNodeObjectID);
            Tree owningTree = node.getTree();
            if (owningTree == null) {
                // A node without a tree is treated as an impossible state; IllegalStateException
                // is not converted to ServerAccessException.
                throw new IllegalStateException("snh: tree should not be null at this point");
            }
            //else
            boolean treePermission = com.calnolio.permission.SecurityManager.current()
                .hasPermission(
                    SarahPermissions.TreePermissions.create(owningTree.getObjectID(), true));
            // A plain node needs only the tree permission, created with the flag true, on its own
            // tree. A LinkNode also needs the same permission on its owner's tree.
            if (!(node instanceof LinkNode)) return treePermission;
            //else
            long treeOID = ((LinkNode) node).getOwner().getTreeOID();
            boolean ownerTreePermission = com.calnolio.permission.SecurityManager.current()
                .hasPermission(
                    SarahPermissions.TreePermissions.create(treeOID, true));
            // Both trees must grant permission; either one alone yields false.
            return (treePermission && ownerTreePermission);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public void createFileUpload(long modelObjectID, String cmsParameter) throws ServerAccessException {
        try {
            // The ID must refer to a ModelFileOwner; cmsParameter is handed to its uploadFile
            // unchanged.
            ModelFileOwner modelFileOwner = (ModelFileOwner)IdentifiableManager.current().getIdentifiable(modelObjectID);
            modelFileOwner.uploadFile(cmsParameter);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * Chooses between the shared and the plain identifier factory; both take the current user name
     * together with the identifier.
     */
    @NotNull
    private LockOwner createLockOwner(String identifier, boolean shared) {
        LockOwner owner;
        if(shared) {
            owner = LockOwner.createSharedIdentifierLockOwner(getUserName(), identifier);
        } else {
            owner = LockOwner.createIdentifierLockOwner(getUserName(), identifier);
        }
        return owner;
    }

    /**
     * Synchronized so that concurrent first calls on the same instance create only one owner.
     * Otherwise two callers could end up with different owners, and the identity check in
     * readFileLockOwnerName would miss one of them.
     */
    private synchronized LockOwner getFileLockOwner() {
        if (this.fileLockOwner == null) {
            this.fileLockOwner = LockOwner.createExclusiveFileLockOwner(getUserName());
        }
        return this.fileLockOwner;
    }

}
