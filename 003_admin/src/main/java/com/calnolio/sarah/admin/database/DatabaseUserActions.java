/*
 * Groups the admin client's database and session actions as nested ClientUserAction classes, each
 * built from a UIContext plus the keys or nodes it works on. Most actions call servlets obtained
 * through ServletAccess and run that work inside a please-wait dialog, either through
 * runWithPleaseWait or through PleaseWaitFactory directly. Backups go through backupInto: the
 * server writes the backup under a download name, and the file download service then fetches it
 * into a local file. Imports go the other way: the file upload service uploads the file, and the
 * server restores it under the returned upload key. Results produced inside the dialog's work are
 * handed out through one-element arrays, lists or builders and read once showDialog returns.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.base.collection.list.IList;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.datamodel.DatabasesDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.ReorganizeModelFilesServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.misc.ModelSessionKey;
import com.calnolio.sarah.shared.update.UpdateInfoMessageUtil;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;
import ln.imdb.string.ValidString;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user actions of the admin client on the databases of the server: backup and export, import and creation,
 * loading and shutting down the modules, reorganizing, renaming and deleting, and closing the sessions of users.
 * Each action reports a refusal of the server in a dialog.
 */
public final class DatabaseUserActions {

    /**
     * Only the nested action classes and static helpers are used, so any instantiation fails at
     * once.
     */
    private DatabaseUserActions() {
        throw new IllegalStateException("snh: Not meant to be instantiated.");
    }

    /**
     * Writes a backup of the database, encrypted with the server's standard password, into a file the user chooses.
     */
    public static final class CreateBackupAction extends ClientUserAction {
        /**
         * Key of the single database this backup is taken from, also used for the suggested file
         * name.
         */
        private final ModelKey modelKey;

        public CreateBackupAction(UIContext context, ModelKey modelKey) {
            super(context, UIText.DE("Datensicherung erzeugen"));
            this.modelKey = modelKey;
        }

        @Override
        protected void doExecute(ActionEvent event) {
            // Suggests the file name "<key>.lnarc", for example "Sales.lnarc" for key Sales, and
            // filters the chooser on the lnarc extension.
            File target = LisaFileSupport.displaySaveFileChooser(modelKey.toString() + ".lnarc", new String[] {"lnarc"}, 0,
                    getName(), getUIContext().getUiContainer().getXWindow());
            // A cancelled chooser yields null, and nothing is written.
            if (target == null) {
                return;
            }
            // The success message is shown from within the work, and only when backupInto reports
            // success; a failure has already been shown by backupInto itself.
            Runnable backup = () -> {
                if (backupInto(getUIContext(), modelKey, target)) {
                    LNOptionPane.showInformationMessage(getUIContext().getUiContainer(), UIText.DE("Datensicherung"),
                            UIText.textDE("Die Datensicherung der Datenbank '%1' wurde erzeugt!")
                                    .param("%1", Text.safeValueOf(modelKey.toString())).build());
                }
            };
            PleaseWaitFactory.showDialog(getUIContext(), UIText.textDE("Die Datensicherung der Datenbank '%1' wird durchgeführt...")
                    .param("%1", Text.safeValueOf(modelKey.toString())).build(), backup, null);
        }
    }

    /**
     * Writes a backup of each database into a folder the user chooses, one file per database named after it.
     */
    public static final class ExportDatabasesAction extends ClientUserAction {
        /**
         * The databases to export, in the order the files are written.
         */
        private final ModelKey[] modelKeys;

        public ExportDatabasesAction(UIContext context, ModelKey... modelKeys) {
            super(context, UIText.DE("Datenbanken exportieren"));
            this.modelKeys = modelKeys;
        }

        @Override
        protected void doExecute(ActionEvent event) {
            // A plain JFileChooser limited to directories, with no parent window.
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setDialogTitle(getName().toString());
            if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File directory = chooser.getSelectedFile();
            // Collects the keys that were written, so that the message after the dialog can report
            // how many succeeded.
            List<ModelKey> exported = new ArrayList<>();
            Runnable export = () -> {
                for (ModelKey modelKey : modelKeys) {
                    // Each file is named "<key>.lnarc" inside the chosen folder. The first failing
                    // backup ends the loop, so later databases are not tried. For example, with
                    // keys A, B and C where B fails, only A is in the list.
                    if (!backupInto(getUIContext(), modelKey, new File(directory, modelKey.toString() + ".lnarc"))) {
                        break;
                    }
                    exported.add(modelKey);
                }
            };
            PleaseWaitFactory.showDialog(getUIContext(), UIText.DE("Die Datenbanken werden exportiert..."), export, null);
            // The message is shown only when at least one database was written, and the count is
            // read once showDialog returns. If the first backup fails, the user sees only
            // backupInto's error.
            if (!exported.isEmpty()) {
                LNOptionPane.showInformationMessage(getUIContext().getUiContainer(), getName(),
                        UIText.textDE("%1 Datenbank(en) wurden nach '%2' exportiert.")
                                .param("%1", Text.safeValueOf(String.valueOf(exported.size())))
                                .param("%2", Text.safeValueOf(directory.getAbsolutePath())).build());
            }
        }
    }

    /**
     * Identifies and deletes the model files of the database that are no longer used.
     */
    public static final class ModelFilesCleanupAction extends ClientUserAction {
        private final ModelKey modelKey;

        public ModelFilesCleanupAction(UIContext context, ModelKey modelKey) {
            super(context, UIText.DE("Datenbank reorganisieren"));
            this.modelKey = modelKey;
        }

        @Override
        protected void doExecute(ActionEvent event) {
            if (!LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), getName(),
                    UIText.textDE("Überflüssige Dateien der Datenbank '%1' werden identifiziert und gelöscht. Fortfahren?")
                            .param("%1", Text.safeValueOf(modelKey.toString())).build())) {
                return;
            }
            // One-element holder, because the lambda cannot assign a local variable. It stays null
            // when the server call fails.
            String[] result = new String[1];
            Runnable cleanup = () -> {
                try {
                    result[0] = ServletAccess.get(ReorganizeModelFilesServlet.class).executeReorganizeModelFiles(modelKey);
                } catch (ServerAccessException e) {
                    // The error is shown from inside the work, and the null result then suppresses
                    // the information message.
                    ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
                }
            };
            PleaseWaitFactory.showDialog(getUIContext(), UIText.textDE("Die Datenbank '%1' wird reorganisiert...")
                    .param("%1", Text.safeValueOf(modelKey.toString())).build(), cleanup, null);
            if (result[0] != null) {
                // Shows the text the server returned for the reorganization unchanged.
                LNOptionPane.showInformationMessage(getUIContext().getUiContainer(), getName(), TextBlock.safeValueOf(result[0]));
            }
        }
    }

    /**
     * Shuts down all modules of the databases.
     */
    public static final class ShutdownAllModulesAction extends ClientUserAction {
        /**
         * All keys are passed to the server in one call as a list.
         */
        private final ModelKey[] modelKeys;

        public ShutdownAllModulesAction(UIContext context, ModelKey... modelKeys) {
            super(context, UIText.DE("Alle IMDB-Module herunterfahren"));
            this.modelKeys = modelKeys;
        }

        @Override
        protected void doExecute(ActionEvent event) {
            runWithPleaseWait(getUIContext(), UIText.DE("Die IMDB-Module werden heruntergefahren..."),
                    () -> ServletAccess.get(IMDBPanelPlainServlet.class).executeReleaseDatabases(Arrays.asList(modelKeys)));
        }
    }

    /**
     * Loads all modules of the databases.
     */
    public static final class LoadAllModulesAction extends ClientUserAction {
        /**
         * Passed unchanged to every load call.
         */
        private final boolean update;
        private final ModelKey[] modelKeys;

        /**
         * @param update whether a database that needs an update of its model is updated while being loaded.
         */
        public LoadAllModulesAction(UIContext context, boolean update, ModelKey... modelKeys) {
            super(context, UIText.DE("Alle IMDB-Module laden"));
            this.update = update;
            this.modelKeys = modelKeys;
        }

        @Override
        protected void doExecute(ActionEvent event) {
            runWithPleaseWait(getUIContext(), UIText.DE("Die IMDB-Module werden geladen..."), () -> {
                IMDBPanelPlainServlet servlet = ServletAccess.get(IMDBPanelPlainServlet.class);
                // One server call per key. A refusal propagates out of the lambda to
                // runWithPleaseWait, so the remaining keys are not loaded.
                for (ModelKey modelKey : modelKeys) {
                    servlet.executeLoadDatabase(modelKey, update);
                }
            });
        }
    }

    /**
     * Deletes the databases after the user agreed.
     */
    public static final class DeleteDatabaseAction extends ClientUserAction {
        /**
         * The databases to delete; joinKeys lists them in the confirmation text.
         */
        private final ModelKey[] modelKeys;

        public DeleteDatabaseAction(UIContext context, ModelKey... modelKeys) {
            super(context, UIText.DE("Datenbank löschen"));
            this.modelKeys = modelKeys;
        }

        @Override
        protected void doExecute(ActionEvent event) {
            if (!LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), getName(),
                    UIText.textDE("Sollen die Datenbank(en) '%1' wirklich gelöscht werden?")
                            .param("%1", Text.safeValueOf(joinKeys(modelKeys))).build())) {
                return;
            }
            runWithPleaseWait(getUIContext(), UIText.DE("Die Datenbank(en) werden gelöscht..."), () -> {
                AdminSessionPlainServlet servlet = ServletAccess.get(AdminSessionPlainServlet.class);
                // Deleted one at a time; a refusal stops the loop, and the databases before it
                // remain deleted.
                for (ModelKey modelKey : modelKeys) {
                    servlet.executeDeleteDatabase(modelKey);
                }
            });
        }
    }

    /**
     * Renames the database to a name the user enters, if no database has that name yet.
     */
    public static final class RenameDatabaseAction extends ClientUserAction {
        private final ModelKey modelKey;

        public RenameDatabaseAction(UIContext context, ModelKey modelKey) {
            super(context, UIText.DE("Umbenennen"));
            this.modelKey = modelKey;
        }

        @Override
        protected void doExecute(ActionEvent event) {
            // The current name is offered as the suggestion. The returned name is already trimmed
            // and made valid.
            String name = askForDatabaseName(getUIContext(), getName(), modelKey.toString());
            // A cancelled dialog, or a name that is unchanged after trimming and validation, leads
            // to no server call.
            if (name == null || name.equals(modelKey.toString())) {
                return;
            }
            ModelKey newKey = new ModelKey(Name.safeValueOf(name));
            try {
                // Asks whether the new name is free, as a separate call before the rename.
                if (!ServletAccess.get(AdminSessionPlainServlet.class).executeGetIsModelNameAvailable(newKey)) {
                    LNOptionPane.showErrorMessage(getUIContext().getXWindow(), getName(),
                            UIText.textDE("Es existiert bereits eine Datenbank '%1'.").param("%1", Text.safeValueOf(name)).build());
                    return;
                }
                ServletAccess.get(IMDBPanelPlainServlet.class).executeRenameDatabase(modelKey, newKey);
            } catch (ServerAccessException e) {
                ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
            }
        }
    }

    /**
     * Reads the list of databases from the server anew.
     */
    public static final class RefreshAction extends ClientUserAction {

        /**
         * Carries only the context; the data model class to refresh is fixed.
         */
        public RefreshAction(UIContext context) {
            super(context, UIText.DE("Aktualisieren"));
        }

        @Override
        protected void doExecute(ActionEvent event) {
            try {
                // Asks the data model layer to read the databases model from the server again.
                DataModelAccess.refresh(DatabasesDataModelGenerator.class);
            } catch (ServerAccessException e) {
                ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
            }
        }
    }

    /**
     * Tells the users of the sessions that the administrator ends them, then ends them.
     */
    public static final class CloseSessionsAction extends ClientUserAction {
        private final TreeDataNode[] sessionNodes;

        public CloseSessionsAction(TreeDataNode[] sessionNodes, UIContext context) {
            super(context, UIText.DE("Sitzungen schließen"));
            this.sessionNodes = sessionNodes;
        }

        @Override
        protected void doExecute(ActionEvent event) {
            // Only nodes whose default user object is a ModelSessionKey count, so if none are
            // selected the action does nothing.
            List<ModelSessionKey> keys = sessionKeys(sessionNodes);
            if (keys.isEmpty()) {
                return;
            }
            try {
                // The notification is sent before the sessions are ended. If sending fails, the
                // exception skips the kill call and no session is ended.
                ServletAccess.get(AdminSessionPlainServlet.class).executeSendNotifications(
                        UIText.DE("Ihre Sitzung wird durch den Administrator beendet."), keys);
                ServletAccess.get(GeneralSessionPlainServlet.class).executeKillModelSessions(keys);
            } catch (ServerAccessException e) {
                ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
            }
        }
    }

    /**
     * Ends the sessions at once, after the user agreed.
     */
    public static final class KillSessionsAction extends ClientUserAction {
        private final TreeDataNode[] sessionNodes;

        public KillSessionsAction(TreeDataNode[] sessionNodes, UIContext context) {
            super(context, UIText.DE("Sitzungen beenden"));
            this.sessionNodes = sessionNodes;
        }

        @Override
        protected void doExecute(ActionEvent event) {
            List<ModelSessionKey> keys = sessionKeys(sessionNodes);
            // The confirmation is asked only when there are keys, since the empty check is
            // evaluated first.
            if (keys.isEmpty() || !LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), getName(),
                    UIText.DE("Sollen die ausgewählten Sitzungen sofort beendet werden?"))) {
                return;
            }
            try {
                // Unlike CloseSessionsAction, no notification is sent before the sessions end.
                ServletAccess.get(GeneralSessionPlainServlet.class).executeKillModelSessions(keys);
            } catch (ServerAccessException e) {
                ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
            }
        }
    }

    /**
     * Imports databases from backup files (uploaded to the server and restored there) or creates a new, empty
     * database.
     */
    public static final class ImportDatabaseAction extends ClientUserAction {

        /**
         * Supplies the files of an import that runs without asking the user, e.g. of files dropped on the explorer.
         */
        public interface AutoImportFileSupplier {
            /**
             * The files to import; a single file enables the name and delete options below.
             */
            List<File> getAutoImportFiles();

            /**
             * @return the name of the database if a single file is imported.
             */
            String getSingleDatabaseName();

            /**
             * @return whether an existing database of that name is deleted before a single file is imported.
             */
            boolean deleteSingleExistingDatabase();
        }

        /**
         * Chosen once at construction; it decides whether doExecute creates or imports.
         */
        private final boolean createEmptyDatabase;

        /**
         * @param createEmptyDatabase whether a new, empty database is created instead of importing backups.
         * @param inPopupMenu whether the action is offered in the popup menu of the explorer, which names it shorter.
         */
        public ImportDatabaseAction(UIContext context, boolean createEmptyDatabase, boolean inPopupMenu) {
            // Picks one of four labels: a short one for the popup menu, and a longer one
            // elsewhere, for both the create and the import case.
            super(context, createEmptyDatabase
                    ? (inPopupMenu ? UIText.DE("Datenbank") : UIText.DE("Neue Datenbank"))
                    : (inPopupMenu ? UIText.DE("Importieren") : UIText.DE("Datenbank importieren")));
            this.createEmptyDatabase = createEmptyDatabase;
        }

        /**
         * Imports the files of the supplier at once.
         */
        public ImportDatabaseAction(UIContext context, boolean createEmptyDatabase, boolean inPopupMenu,
                @NotNull AutoImportFileSupplier fileSupplier) {
            // The label and flag are set first, so that getName and getUIContext are available to
            // importFiles.
            this(context, createEmptyDatabase, inPopupMenu);
            // The import runs inside the constructor, always as a WRITE database and independent
            // of createEmptyDatabase. The constructed action can still be executed later like any
            // other.
            importFiles(fileSupplier.getAutoImportFiles(), fileSupplier.getSingleDatabaseName(), DatabaseType.WRITE,
                    fileSupplier.deleteSingleExistingDatabase());
        }

        @Override
        protected void doExecute(ActionEvent event) {
            if (createEmptyDatabase) {
                createEmpty();
                return;
            }
            // The import dialog returns the chosen files, the name and the database type under its
            // Key constants.
            var result = DatabaseImportDialogCreator.showDialog(getUIContext());
            if (result.wasDialogCanceled()) {
                return;
            }
            @SuppressWarnings("unchecked")
            IList<File> selectedFiles = (IList<File>) result.get(DatabaseImportDialogCreator.Key.SELECTED_FILES);
            List<File> files = new ArrayList<>();
            // Copies the dialog's IList into a java.util.List by index, because importFiles takes
            // a List.
            for (int i = 0; i < selectedFiles.size(); i++) {
                files.add(selectedFiles.get(i));
            }
            // An empty selection is reported to the user instead of running an import with no
            // files.
            if (files.isEmpty()) {
                LNOptionPane.showErrorMessage(getUIContext().getXWindow(), getName(), UIText.DE("Bitte wählen Sie eine Datensicherung aus!"));
                return;
            }
            // The name from the dialog is used only if exactly one file is chosen. Dialog imports
            // never delete an existing database.
            importFiles(files, (String) result.get(DatabaseImportDialogCreator.Key.MODEL_KEY),
                    (DatabaseType) result.get(DatabaseImportDialogCreator.Key.DATABASE_TYPE), false);
        }

        private void createEmpty() {
            // An empty suggestion; a cancelled or blank entry ends the action.
            String name = askForDatabaseName(getUIContext(), getName(), "");
            if (name == null) {
                return;
            }
            ModelKey modelKey = new ModelKey(Name.safeValueOf(name));
            // Uses the same restore call as an import, but with no upload key, the third argument
            // true and a WRITE database. The server's notes are then shown as for an import.
            runWithPleaseWait(getUIContext(), UIText.textDE("Die Datenbank '%1' wird angelegt...").param("%1", Text.safeValueOf(name)).build(),
                    () -> showRestoreMessages(getUIContext(), ServletAccess.get(AdminSessionPlainServlet.class)
                            .executeRestoreModel(null, modelKey, true, null, DatabaseType.WRITE)));
        }

        /**
         * Uploads each file and restores it as a database: a single file under the given name (if there is one),
         * several files under their file names.
         */
        private void importFiles(List<File> files, @Nullable String singleDatabaseName, DatabaseType databaseType,
                boolean deleteSingleExistingDatabase) {
            runWithPleaseWait(getUIContext(), UIText.DE("Die Datenbank(en) werden importiert..."), () -> {
                for (File file : files) {
                    // A single file with a non-blank given name takes that name trimmed; for
                    // example, "  Sales " becomes "Sales". With two or more files, or with no
                    // usable name, the name comes from the file through stripExtension.
                    String name = files.size() == 1 && singleDatabaseName != null && !singleDatabaseName.isBlank()
                            ? singleDatabaseName.trim()
                            : DatabaseImportDialogCreator.stripExtension(file);
                    // Every name is made valid before it becomes a key, including names taken from
                    // file names.
                    ModelKey modelKey = new ModelKey(Name.safeValueOf(ValidString.makeValid(name)));
                    // The existing database is deleted only for a single file, only when asked,
                    // and only when the name is already taken.
                    if (files.size() == 1 && deleteSingleExistingDatabase
                            && !ServletAccess.get(AdminSessionPlainServlet.class).executeGetIsModelNameAvailable(modelKey)) {
                        ServletAccess.get(AdminSessionPlainServlet.class).executeDeleteDatabase(modelKey);
                    }
                    String uploadKey;
                    try {
                        uploadKey = getAccessBridge().getFileUploadService().uploadSynchronously(
                                new FileTransmissionContext(file.toPath(), FileTransmissionType.Upload, FileContextType.LNDatabaseRestore),
                                getUIContext());
                    } catch (java.io.UncheckedIOException e) {
                        // Turns an I/O failure of the upload into a ServerAccessException, which
                        // runWithPleaseWait catches and shows after the dialog; the loop ends
                        // there.
                        throw new ServerAccessException(e);
                    }
                    // A null key ends the whole work, so files after this one are not imported
                    // either.
                    if (uploadKey == null) {
                        // the upload service has told the user why
                        return;
                    }
                    // The restore is sent only after a successful upload, with the key the upload
                    // returned.
                    showRestoreMessages(getUIContext(), ServletAccess.get(AdminSessionPlainServlet.class)
                            .executeRestoreModel(uploadKey, modelKey, false, null, databaseType));
                }
            });
        }
    }

    /**
     * Analyses the databases of the server: shows per database its panel data (state, size, usage).
     */
    public static final class AnalyseDatabasesUserAction extends ClientUserAction {

        public AnalyseDatabasesUserAction(UIContext context) {
            super(context, UIText.DE("Datenbanken analysieren"));
        }

        @Override
        protected void doExecute(ActionEvent event) {
            // Filled inside the work; stays empty when the server call fails.
            StringBuilder report = new StringBuilder();
            Runnable analyse = () -> {
                try {
                    IMDBPanelPlainServlet servlet = ServletAccess.get(IMDBPanelPlainServlet.class);
                    // Produces a line such as "Datenbanken: 5, geladen: 3" from two separate
                    // counts.
                    report.append(UIText.DE("Datenbanken").toString()).append(": ").append(servlet.executeGetDatabaseCount())
                            .append(", ").append(UIText.DE("geladen").toString()).append(": ").append(servlet.executeGetLoadedDatabaseCount());
                } catch (ServerAccessException e) {
                    ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
                }
            };
            PleaseWaitFactory.showDialog(getUIContext(), UIText.DE("Die Datenbanken werden analysiert..."), analyse, null);
            // Shown only after a successful read, because a failure leaves the report empty.
            if (report.length() > 0) {
                LNOptionPane.showInformationMessage(getUIContext().getUiContainer(), getName(), TextBlock.safeValueOf(report.toString()));
            }
        }
    }

    /**
     * Server work of an action, which may be refused by the server.
     */
    @FunctionalInterface
    private interface ServerWork {
        /**
         * Unlike Runnable, this may throw ServerAccessException, so the lambdas can call the
         * servlets directly.
         */
        void run() throws ServerAccessException;
    }

    /**
     * Runs the work while a please-wait dialog is shown; a refusal of the server is shown afterwards.
     */
    private static void runWithPleaseWait(UIContext context, Data message, ServerWork work) {
        // One-element holder that carries the exception out of the lambda.
        ServerAccessException[] failure = new ServerAccessException[1];
        PleaseWaitFactory.showDialog(context, message, () -> {
            try {
                work.run();
            } catch (ServerAccessException e) {
                // Stores the first refusal; the work ends there, since the exception leaves
                // work.run.
                failure[0] = e;
            }
        }, null);
        if (failure[0] != null) {
            // Shown once showDialog returns, so the error dialog follows the please-wait dialog
            // instead of appearing within the work.
            ServerAccessUIUtil.showErrorMessage(context, failure[0]);
        }
    }

    /**
     * Lets the server write a backup of the database and downloads it into the file.
     *
     * @return false if it failed (the user is told why).
     */
    private static boolean backupInto(UIContext context, ModelKey modelKey, File target) {
        // Names the server-side backup "backupModel" followed by the current milliseconds; the
        // same name is used for the download.
        String downloadName = "backupModel" + System.currentTimeMillis();
        try {
            // The server must write the backup under the download name first; only then can the
            // download service fetch it.
            ServletAccess.get(GeneralSessionPlainServlet.class).executeBackupModel(modelKey, downloadName, null, false);
            // Downloads the named backup into the target file; the call returns only after the
            // download, so true means the file was written.
            getAccessBridge().getFileDownloadService().downloadFromServerSynchronously(context, downloadName, target, false);
            return true;
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(context, e);
        } catch (IOException e) {
            // An I/O failure of the download is shown under the backup title with the exception's
            // message data.
            LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Datensicherung"), LNException.getMessageDataFrom(e));
        }
        // Reached after either failure, once the user has seen the error.
        return false;
    }

    /**
     * Shows the notes and warnings of a restore, if there are any.
     */
    private static void showRestoreMessages(UIContext context, @Nullable Map<UpdateInfoMessageUtil.UpdateInfoMessageType, List<Data>> messages) {
        // A null or empty map means there is nothing to show.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // All messages of all types are joined, one per line, in the map's iteration order; the
        // types themselves are not shown.
        messages.values().forEach(list -> list.forEach(message -> text.append(message.toString()).append('\n')));
        // A map holding only empty lists leaves the text empty, and no dialog appears.
        if (text.length() > 0) {
            LNOptionPane.showInformationMessage(context.getUiContainer(), UIText.DE("Datenbank importieren"),
                    TextBlock.safeValueOf(text.toString().trim()));
        }
    }

    /**
     * Asks for the name of a database.
     *
     * @return the name entered, made valid, {@code null} if the user cancelled or entered none.
     */
    @Nullable
    private static String askForDatabaseName(UIContext context, Data title, String suggestion) {
        FormPanel formPanel = new FormPanel(true);
        StringField nameField = new StringField();
        // Pre-fills the field, for example with the current name when renaming.
        nameField.setStringValue(suggestion);
        formPanel.add(0, 0, 1, 1, LNLabel.createCaption(UIText.DE("Datenbankname:")));
        formPanel.add(1, 0, 1, 1, nameField);
        XOKCancelDialog dialog = DialogBuilder.forOKCancel(context)
                .title(title)
                .owner(context.getXWindow())
                .content(formPanel)
                .create();
        // The field is read after show, which is where the entered name is taken from.
        dialog.show();
        String name = nameField.getStringValue();
        if (dialog.isCanceled() || name == null || name.isBlank()) {
            return null;
        }
        // For example, "  Sales  " is trimmed to "Sales" before being made valid.
        return ValidString.makeValid(name.trim());
    }

    private static List<ModelSessionKey> sessionKeys(TreeDataNode[] nodes) {
        List<ModelSessionKey> keys = new ArrayList<>();
        for (TreeDataNode node : nodes) {
            // Reads the node's user object stored under "defaultUserObject"; nodes holding
            // anything else are skipped.
            Object key = node.getUserObject("defaultUserObject");
            if (key instanceof ModelSessionKey) {
                keys.add((ModelSessionKey) key);
            }
        }
        return keys;
    }

    /**
     * Joins the keys with ", ", for example A, B, C to "A, B, C"; no keys give an empty string.
     */
    private static String joinKeys(ModelKey[] modelKeys) {
        StringBuilder text = new StringBuilder();
        for (ModelKey modelKey : modelKeys) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(modelKey);
        }
        return text.toString();
    }

    private static SarahAccessBridge getAccessBridge() {
        // Fetches the bridge singleton inside a privileged block.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
