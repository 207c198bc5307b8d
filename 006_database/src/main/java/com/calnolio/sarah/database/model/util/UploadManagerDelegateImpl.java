/*
 * Persistent delegate that checks upload ids against the upload manager of the current client
 * session, always using the LNWorkspaceFileNode file context. Both public checks look up that
 * manager through currentUploadManager on every call, so this object keeps no session state. The
 * validate method reports a failed check by throwing IllegalUserActionException, while the
 * is-valid method reports it as a boolean.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.identifiable.database.model.util.UploadManagerDelegate;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.sarah.server.file.io.UploadManager;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.web.FileContextType;

import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

import org.jetbrains.annotations.NotNull;

public final class UploadManagerDelegateImpl extends DefaultPersistentObject implements UploadManagerDelegate,
        DefaultObjectGraphMember {
    /**
     * The class declares no persistent fields of its own, so this is 0.
     */
    private static int spareIndex = 0;

    /**
     * Creates the delegate without any state; all the work happens in each call.
     */
    public UploadManagerDelegateImpl() {}

    /**
     * May throw IllegalUserActionException, as declared, and also fails with
     * ShouldNeverHappenException when the current session is not a CalnoLioClientSession.
     */
    public void validateUploadForPersistentMediaDocument(@NotNull String id)
            throws IllegalUserActionException {
        currentUploadManager().validateUpload(id, FileContextType.LNWorkspaceFileNode);
    }

    /**
     * Same lookup and file context as the validate method, but returns the manager's boolean
     * result instead of throwing IllegalUserActionException.
     */
    public boolean isUploadValidForPersistentMediaDocument(@NotNull String id) {
        return currentUploadManager().isUploadValid(id, FileContextType.LNWorkspaceFileNode);
    }

    /**
     * Works only when the current session is a CalnoLioClientSession. Any other session type throws
     * ShouldNeverHappenException. A null session fails the instanceof test and reaches
     * session.getClass(), which throws NullPointerException.
     */
    private UploadManager currentUploadManager() {
        Session session = SessionManager.currentSession();
        if (session instanceof CalnoLioClientSession) {
            return ((CalnoLioClientSession) session).getUploadManager();
        }

        throw new ShouldNeverHappenException("Expected class: " + CalnoLioClientSession.class.getName() + ", but was: " + session.getClass().getName());
    }

    /**
     * Both element constructors only pass the element to the superclass constructor.
     */
    public UploadManagerDelegateImpl(LogConstructorElement __element) {
        super(__element);
    }

    public UploadManagerDelegateImpl(InstanceConstructorElement __element) {
        super(__element);
    }
}
