/*
 * Runs the New program dialog and installs the chosen blueprint into the given folder on the
 * server. After a dialog that was not canceled, createInstallTask turns the result into a server
 * call. For a repository source it calls createBlueprint with the module and main class ids; for a
 * file it first uploads the file and passes the returned temporary key. The task then runs behind
 * a please-wait dialog, and any server error is shown through AppDPSectionModel.
 */
package com.calnolio.sarah.client.apps.action;

import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.apps.action.NewProgramDialog.ResultKey;
import com.calnolio.sarah.client.apps.dpsection.AppDPSectionModel;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AppsServlet;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.result.ResultMap;

/**
 * Installs a new program/blueprint.
 */
public class NewProgramUserAction extends ClientUserAction {

    /**
     * Also used by NewProgramDialog as its window title.
     */
    static final Data TITLE = UIText.DE("Bauplan");

    /**
     * Its object ID is the target folder in both createBlueprint variants.
     */
    private final FolderTreeDataNode folderNode;

    /**
     * @param uiContext  The {@link UIContext}.
     * @param folderNode The {@link FolderTreeDataNode} for the newly installed program/blueprint.
     */
    public NewProgramUserAction(UIContext uiContext, FolderTreeDataNode folderNode) {
        super(uiContext, TITLE);
        this.folderNode = folderNode;
    }

    @Override
    protected void doExecute(ActionEvent actionEvent) {
        ResultMap<ResultKey> result = NewProgramDialog.showDialog(getUIContext());
        try {
            if (result.wasDialogCanceled()) {
                return;
            }
        } catch (ServerAccessException exception) {
            throw passThrough(exception);
        }

        // Building the task may already upload the selected file; a null task means the upload
        // gave no key, and the action ends quietly.
        ServerAccessRunnable runnable = createInstallTask(result);
        if (runnable == null) {
            return;
        }
        try {
            // The blueprint is only created here, when the lambda runs inside the please-wait
            // dialog.
            ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUIContext(), UIText.DE("Installiere Bauplan..."), runnable);
        } catch (ServerAccessException exception) {
            AppDPSectionModel.displayProgramException(getUIContext(), exception, UIText.DE("Fehler beim Installieren des Bauplans"), UIText.DE("Beim Installieren des Bauplans ist ein Fehler aufgetreten!"));
        }
    }

    /**
     * Creates the install task from the given dialog result map.
     *
     * @param result The {@link ResultMap}.
     * @return The install logic as a {@link ServerAccessRunnable}.
     */
    private ServerAccessRunnable createInstallTask(ResultMap<ResultKey> result) {
        // Unboxed directly; showDialog always sets this key, so a value is present.
        boolean isNewRepository = result.get(ResultKey.IS_NEW_REPOSITORY);

        if (isNewRepository) {
            IdentifiableView identifiableView = result.get(ResultKey.SELECTED_ITEM);
            IDEMainClass mainClass = result.get(ResultKey.SELECTED_MAIN_CLASS);

            // Only checked when assertions are enabled; validate in the dialog already refuses a
            // repository commit without a main class.
            assert mainClass != null;

            return () -> ServletAccess.get(AppsServlet.class)
                    .createBlueprint(folderNode.getObjectID(), identifiableView.getObjectID(), mainClass.getUUID());
        } else {
            final File file = result.get(ResultKey.FILE);
            // The upload runs synchronously on the calling thread, before the please-wait dialog
            // is shown.
            String tempFileKey = getAccessBridge().getFileUploadService().uploadSynchronously(
                    new FileTransmissionContext(file.toPath(), FileTransmissionType.Upload, FileContextType.LNApp), getUIContext());

            if (tempFileKey == null) {
                return null;
            } else {
                return () -> ServletAccess.get(AppsServlet.class).createBlueprint(folderNode.getObjectID(), tempFileKey);
            }
        }
    }

    private static SarahAccessBridge getAccessBridge() {
        // Fetches the bridge inside a privileged block, so the lookup runs with this class's own
        // permissions rather than those of its callers.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    private static ServerAccessException passThrough(ServerAccessException ex) {
        return ex;
    }
}
