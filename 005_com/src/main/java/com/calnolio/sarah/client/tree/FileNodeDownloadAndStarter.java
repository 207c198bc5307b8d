/*
 * Opens a file node in a local program. It optionally reads the node's file lock to decide between
 * writable and read-only, asks the file-node servlet for a download key, and hands that key to the
 * download service to fetch and start the file. Failures during download or start are shown in a
 * dialog. A failure to read the lock ends the call silently, and nothing is opened.
 */
package com.calnolio.sarah.client.tree;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.file.FileLockingSupport;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.FileNode2Servlet;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;

public class FileNodeDownloadAndStarter {

    /**
     * Set once in the constructor and only read by execute.
     */
    private UIContext context;
    private IdentifiableView view;
    private String fileExtension;

    public FileNodeDownloadAndStarter(final UIContext context, final IdentifiableView view, final String fileExtension) {
        this.context = context;
        this.view = view;
        this.fileExtension = fileExtension;
    }

    public void execute(final boolean checkLock) {
        // Runs the non-silent variant; the silent flag is passed through to the download service
        // unchanged.
        execute(checkLock, false);
    }

    public void execute(final boolean checkLock, boolean silent) {
        try {
            // Starts as read-only, so without a lock check the file is always opened read-only.
            boolean readOnly = true;
            if (checkLock) {
                final String ownerName = FileLockingSupport.readFileLockOwnerName(this.context, this.view.getObjectID());
                // No lock owner means the file can be opened writable.
                if (ownerName == null) {
                    readOnly = false;
                } else {
                    // The user's own lock means the file is already open, so it is not opened
                    // again.
                    if (ownerName.equals("MYSELF")) {
                        LNOptionPane.showErrorMessage(this.context.getXWindow(), DE("Datei öffnen"), UIText.textDE("Die Datei '%1' ist bereits geöffnet!").param("%1", this.view.getNameData()).build());
                        return;
                    }
                    // Another user's lock: the user is offered a read-only open and can decline.
                    readOnly = true;
                    final boolean open = LNOptionPane.showYesNoDialog(this.context.getUiContainer(), DE("Datei öffnen"), UITextBlock.textDE("Die Datei '%1' ist zum Bearbeiten durch '%2' gesperrt.\nSoll die Datei schreibgeschützt geöffnet werden?").param("%1", this.view.getNameData()).param("%2", ((Data)Text.valueOf(ownerName))).build());
                    if (!open) {
                        return;
                    }
                }
            }
            try {
                final String fileDownloadKey = ServletAccess.get(FileNode2Servlet.class).readFileDownloadKeyForExecution(this.view.getObjectID());
                getAccessBridge().getFileDownloadService().downloadAndStartFile(this.context, fileDownloadKey, this.fileExtension, this.view.getObjectID(), readOnly, silent, this.view.getName());
            } catch (ServerAccessException ex) {
                // The error code "fileUploadNotAllowed" gets a plain message from the exception.
                // Any other server error gets the full exception dialog.
                if ("fileUploadNotAllowed".equals(ex.getErrorCode())) {
                    LNOptionPane.showErrorMessage(this.context.getUiContainer(), DE("Fehler beim Datei-Laden"), (Data)ex.getMessageData());
                    return;
                }
                LNExceptionDialogCreator.newDialog(this.context)
                        .withTitle(DE("Fehler beim Datei-Laden"))
                        .withMessage(LNException.getMessageDataFrom((Throwable)ex))
                        .withThrowable((Throwable)ex)
                        .show();
            }
        } catch (ServerAccessException e) {
            // lock state could not be read: nothing is opened
        }
    }
    
    private static SarahAccessBridge getAccessBridge() {
        // Same privileged singleton lookup as in FileNode2DPSection.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

}
