package com.calnolio.sarah.client.communication.file;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.FileUploadWithoutLockServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.LockServlet;

import org.jetbrains.annotations.Nullable;

/**
 * Utility class for file locking processes.
 */
public class FileLockingSupport
{
    /**
     * Reads the name of the (user) who locked this file.
     * @param uiContext needed to display error dialogs.
     * @param objectID The {@link FileNode2} ID.
     * @return The name of the (user) who locked this file.
     * @throws ServerAccessException If there was an error during the servlet access.
     */
    public static String readFileLockOwnerName(UIContext uiContext, long objectID) throws ServerAccessException
    {
        // Shows the error and rethrows it, so the caller gets both the dialog and the exception.
        try
        {
            return ServletAccess.get(LockServlet.class).readFileLockOwnerName(objectID);
        } catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(uiContext, e);
            throw e;
        }
    }

    /**
     * Creates a lock on the {@link FileNode2} which is specified by the given {@code objectID}.
     * @param uiContext needed to display error dialogs.
     * @param objectID The {@link FileNode2} ID.
     * @return whether the lock was created.
     */
    static boolean createLock(@Nullable UIContext uiContext, long objectID)
    {
        // Failures are shown but not thrown; the result tells the caller whether the lock was
        // created.
        try
        {
            ServletAccess.get(LockServlet.class).createLockOnFile(objectID);
            return true;
        } catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(uiContext, e);
            return false;
        }
    }

    /**
     * Deletes a lock from the {@link FileNode2} which is specified by the given {@code objectID}.
     * @param uiContext needed to display error dialogs.
     * @param objectID The {@link FileNode2} ID.
     */
    static void deleteLock(@Nullable UIContext uiContext, long objectID)
    {
        // As in createLock, a failed delete is only shown to the user.
        try
        {
            ServletAccess.get(LockServlet.class).deleteLockOnFile(objectID);
        } catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(uiContext, e);
        }
    }

    /**
     * Uploads a file to the {@link FileNode2} which is specified by the given {@code objectID}. The file was previously uploaded temporary.
     * @param uiContext needed to display error dialogs.
     * @param objectID The {@link FileNode2} ID.
     * @param tempFileKey The key which was previously uploaded temporary.
     * @throws ServerAccessException If there was an error during the servlet access.
     */
    public static void createFileUpload(@Nullable UIContext uiContext, long objectID, String tempFileKey)
            throws ServerAccessException
    {
        // As in readFileLockOwnerName, the error is shown and then rethrown.
        try
        {
            ServletAccess.get(FileUploadWithoutLockServlet.class).executeUploadFile(objectID, tempFileKey);
        } catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(uiContext, e);
            throw e;
        }
    }
}
