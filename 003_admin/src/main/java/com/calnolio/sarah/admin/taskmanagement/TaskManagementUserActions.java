/*
 * Edits the server's job-control configuration from the admin client. The editor action locks the
 * "Job-Steuerung" fact on the server under a random identifier, downloads the configuration bytes
 * into a temp file and opens a DOM dialog on that file. The dialog callback uploads the file on
 * commit, releases the lock on cancel or commit, and removes the temp file. The save action, which
 * the editor puts on the section's toolbar, validates the DOM structure, writes the section to its
 * config file and uploads it, recording whether this worked and, for validation failures, why not.
 * All server calls go through the access bridge, which is fetched inside a privileged block.
 */
package com.calnolio.sarah.admin.taskmanagement;

import com.calnolio.common.dom.base.DOMStart;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DialogCallback;
import com.calnolio.common.dom.base.node.DefaultDOMNodeValidationManager;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMLicenseProvider;
import com.calnolio.common.dom.base.section.DOMSectionConfig;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.DefaultTempFile;
import com.calnolio.lisa.util.filehandling.TempDirManager;
import com.calnolio.lisa.util.filehandling.TempFile;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.TaskManagementPlainServlet;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.UUID;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.mail.MailAccountConfig;

import org.jetbrains.annotations.NotNull;

public class TaskManagementUserActions {

    /**
     * Used both for the downloaded temp file and, through TempDirManager, by the public
     * save-action constructor, so both refer to a file with this name.
     */
    private static final String TASK_CONFIG_FILE_NAME = "taskConfig.lntask";

    /**
     * Returns null after logging when writing the temp file fails, and the editor then opens the
     * dialog with a null file. The stream is closed in finally, so a failed write still releases
     * the file handle.
     */
    private static TempFile downloadConfigToTempFile() {
        FileOutputStream os = null;
        try {
            // The untyped call result is cast to byte[]. A different result type would throw
            // ClassCastException, which the IOException handler below does not catch.
            byte[] downloadedBytes = (byte[]) getAccessBridge().getVirtualSocket().callServletQuitOnException(
                    (ServerAccessCall) () -> ServletAccess.get(TaskManagementPlainServlet.class).executeDownloadTaskManagementConfig());
            TempFile tempFile = new DefaultTempFile(TASK_CONFIG_FILE_NAME);
            tempFile.create();
            os = new FileOutputStream(tempFile.getFile());
            os.write(downloadedBytes);
            return tempFile;
        } catch (IOException e) {
            Logger.fatal(e);
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.fatal(e);
                }
            }
        }
    }

    /**
     * Reads the whole file and sends its bytes as the new configuration. A read failure is only
     * logged and nothing is uploaded, and because the method returns nothing, callers cannot tell
     * that case from a successful upload.
     */
    private static void uploadConfig(File configFile) {
        try {
            byte[] taskConfigBytes = FileSupport.loadBytes(configFile);
            getAccessBridge().getVirtualSocket().callServletQuitOnException(
                    (ServerAccessRunnable) () -> ServletAccess.get(TaskManagementPlainServlet.class).executeUpdateTaskManagementConfig(taskConfigBytes));
        } catch (IOException e) {
            Logger.fatal(e);
        }
    }

    private static boolean isEmailActivated() {
        // The server info entry under "eMailAccountConfig" is cast to MailAccountConfig. Its
        // activation flag becomes the section's "eMailActivated" execution property.
        MailAccountConfig mailConfig = (MailAccountConfig) getAccessBridge().getVirtualSocket().getServerInfo("eMailAccountConfig");
        return mailConfig.isActivated();
    }

    private static SarahAccessBridge getAccessBridge() {
        // Runs the singleton lookup with this class's own permissions rather than those of the
        // calling code, as AccessController.doPrivileged does.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }


    public static class ShowTaskManagementEditorUserAction extends ClientUserAction {

        public ShowTaskManagementEditorUserAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Job-Steuerung bearbeiten"));
        }

        /**
         * Order: lock, download, open dialog. The lock is released by the dialog callback, on
         * cancel or on commit, or here when the dialog cannot be opened.
         */
        @Override
        protected void doExecute(ActionEvent event) {

            // try to lock Job-Steuerung
            UIName lockName = UIName.DE("Job-Steuerung");
            // Identifies this edit session's lock. The same value must be passed to every unlock
            // call, so the callbacks and the catch block below capture it.
            UUID actionIdentifier = UUID.randomUUID();
            try {
                // Any ServerAccessException here is treated as the fact already being locked. The
                // action then shows the message and returns before downloading anything.
                ServletAccess.get(AdminSessionPlainServlet.class).executeLockFact(lockName, actionIdentifier);
            } catch (ServerAccessException e) {
                LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Job-Steuerung bearbeiten"), UIText.DE("Das Objekt 'Job-Steuerung' wird bereits bearbeitet!"));
                return;
            }

            TempFile taskConfigTempFile = downloadConfigToTempFile();
            // Null when the download failed. The dialog still opens, and the save action later
            // reports that it cannot save.
            File taskConfigFile = (taskConfigTempFile != null ? taskConfigTempFile.getFile() : null);
            // The save button goes into the "Save" group before the base toolbar is filled. It is
            // built with the downloaded file and showErrors true, and registering it as a stateful
            // action lets the section drive its updateState.
            DOMSectionConfig sectionConfig = new TaskManagementSectionConfig() {
                @Override
                public void fillToolBar(ToolBar toolBar, DOMExplorerDetailSection section, boolean showDOMToolBar) {
                    ToolBarGroup tbg = toolBar.getOrCreateToolBarGroup("Save");
                    SaveTaskManagementConfigUserAction saveTaskConfigUserAction = new SaveTaskManagementConfigUserAction(section,
                            taskConfigFile, true);

                    tbg.add(saveTaskConfigUserAction.createToolbarButton());
                    section.addStatefulUserAction(saveTaskConfigUserAction);

                    super.fillToolBar(toolBar, section, showDOMToolBar);
                }
            };
            sectionConfig.getExecutionPropertiesMap().put("eMailActivated", isEmailActivated());
            TaskManagementExplorerConfig explorerConfig = new TaskManagementExplorerConfig();

            DialogCallback dialogCallback = new DialogCallback<DOMUIContext>() {
                @Override
                public void dialogCanceled() {
                    // On cancel, the unlock call is skipped when the bridge reports that no user
                    // is logged in. The temp file is deleted either way.
                    if (getAccessBridge().loggedIn()) {
                        try {
                            ServletAccess.get(AdminSessionPlainServlet.class).executeUnlockFact(lockName, actionIdentifier);
                        } catch (ServerAccessException e) {
                            ServerAccessUIUtil.showErrorMessage(ShowTaskManagementEditorUserAction.this.getUIContext(), e);
                        }
                    }
                    deleteTempFile();
                }

                @Override
                public void dialogCommitted() {
                    // The lock is released even if the upload failed, because uploadConfig only
                    // logs its read errors.
                    uploadConfig(taskConfigFile);

                    try {
                        ServletAccess.get(AdminSessionPlainServlet.class).executeUnlockFact(lockName, actionIdentifier);
                    } catch (ServerAccessException e) {
                        ServerAccessUIUtil.showErrorMessage(ShowTaskManagementEditorUserAction.this.getUIContext(), e);
                    }
                    deleteTempFile();
                }

                @Override
                public boolean canCommit(DOMUIContext uiContext) {
                    DOMExplorerDetailSection taskSection = uiContext.getCurrentDOMSection();
                    if (!DefaultDOMNodeValidationManager.isStructureValid(taskSection.getCurrentDOMRoot())) {
                        LNOptionPane.showErrorMessage(taskSection.getXWindow(), UIText.DE("Job-Steuerung bearbeiten"),
                                UIText.DE("Die Job-Steuerung kann nicht gespeichert werden, da sie Fehler enthält!"));
                        return false;
                    }
                    return true;
                }

                // If delete() leaves a file that was created, deletion is deferred to JVM exit.
                private void deleteTempFile() {
                    if (taskConfigTempFile != null) {
                        taskConfigTempFile.delete();
                        if (taskConfigTempFile.isCreated() && taskConfigTempFile.getFile().exists()) {
                            // fall back to deletion on exit if the file is still there
                            taskConfigTempFile.getFile().deleteOnExit();
                        }
                    }

                }
            };

            DOMLicenseProvider licenseProvider = new DOMLicenseProvider() {
                @Override
                public License getLicense() {
                    return getAccessBridge().getLicense();
                }
            };
            try {
                DOMStart.showDialogFromFileWithoutPleaseWait(getUIContext(), UIText.DE("Job-Steuerung bearbeiten"),
                        sectionConfig, explorerConfig, licenseProvider, taskConfigFile,
                        dialogCallback, true, "", 0L);//NON-NLS
            } catch (IOException e) {
                // The dialog never opened, so no callback will release the lock or clean up the
                // temp file.
                try {
                    ServletAccess.get(AdminSessionPlainServlet.class).executeUnlockFact(lockName, actionIdentifier);
                } catch (ServerAccessException ex) {
                    ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
                }
                // This works on the plain File rather than the TempFile. When delete() fails, the
                // file is scheduled for deletion at exit.
                if (taskConfigFile != null) {
                    if (!taskConfigFile.delete()) {
                        taskConfigFile.deleteOnExit();
                    }
                }
            }
        }
    }

    /**
     * Used by the editor toolbar with the downloaded file and showErrors true, and by job detail
     * sections through the public constructor with showErrors false. Those callers read the
     * outcome back through isSaved and getErrorMessage.
     */
    public static class SaveTaskManagementConfigUserAction extends ClientUserAction implements DOMUserActions.StatefulUserAction {
        private final DOMExplorerDetailSection section;
        private final File configFile;
        private final boolean showErrors;
        private boolean saved;
        /**
         * Only the validation-failure branch assigns this, so the null-file and file-write
         * failures leave it at its previous value.
         */
        private @NotNull Data errorMessage = Text.NIL;

        public SaveTaskManagementConfigUserAction(DOMExplorerDetailSection section, boolean showErrors) {
            // Saves to the file of the configuration name inside TempDirManager's directory rather
            // than to a freshly downloaded copy.
            this(section, TempDirManager.getInstance().getFile(TASK_CONFIG_FILE_NAME), showErrors);
        }

        private SaveTaskManagementConfigUserAction(DOMExplorerDetailSection section, File configFile, boolean showErrors) {
            super(section.getUIContext(), UIText.DE("Speichern"), Symbol.SAVE_24);
            this.section = section;
            this.configFile = configFile;
            this.showErrors = showErrors;
            // Starts disabled. updateState enables it only once the section reports a change.
            setEnabled(false);
            setAccelerator(LNKeyStroke.SAVE);
        }

        @Override
        public void updateState() {
            setEnabled(section.hasChanged());
        }

        @Override
        protected void doExecute(ActionEvent event) {
            // Pending edits are committed first so that validation and the file write see the
            // latest values.
            LNSwingUtilities.commitChanges(section);
            if (!DefaultDOMNodeValidationManager.isStructureValid(section.getCurrentDOMRoot())) {
                errorMessage = UIText.DE("Die Job-Steuerung kann nicht gespeichert werden, da sie Fehler enthält!");
                saved = false;
                if (showErrors) {
                    LNOptionPane.showErrorMessage(section.getXWindow(), UIText.DE("Job-Steuerung speichern"), errorMessage);
                }
                return;
            }
            // This can only be null through the private constructor after a failed download. This
            // error is shown regardless of showErrors, and errorMessage is not set.
            if (configFile == null) {
                saved = false;
                LNOptionPane.showErrorMessage(section.getXWindow(), UIText.DE("Job-Steuerung speichern"),
                        UIText.DE("Die Job-Steuerung kann nicht gespeichert werden!"));
                Logger.fatal(Text.valueOf("snh: taskManagementConfigTempFile == null"));//NON-NLS

                return;
            }
            // On success the file is uploaded and the change flag is cleared, so the next
            // updateState disables the action again. A false result from saveToFile only marks the
            // save as failed.
            if (DOMUserActions.saveToFile(section, configFile, getAccessBridge().getUserName())) {
                uploadConfig(configFile);
                saved = true;
                section.clearChangeFlag();
            } else {
                saved = false;
            }

        }
        /**
         * Reflects only the most recent doExecute; it is false before the first run.
         */
        public boolean isSaved() {
            return saved;
        }

        public @NotNull Data getErrorMessage() {
            return errorMessage;
        }
    }

}
