/*
 * Backs up one database into a file in a given directory and records the outcome. execute creates
 * the BackupRestoreLogger, runs performBackup and always emits the logger's message, renamed if an
 * error occurred. performBackup reports progress to the listener, calls BackupRestoreUtils with
 * the server's standard encryption password, and wraps the result in a ModelJarFile marked as
 * temporary. Failures are caught, not thrown: callers check isErrorOccurred and then read
 * getErrorMessage, getErrorBackupResult or the null jar file.
 */
package com.calnolio.sarah.server.task;

import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.modelaccess.BackupRestoreLogger;
import com.calnolio.sarah.server.modelaccess.BackupRestoreUtils;
import com.calnolio.sarah.shared.misc.BackupResult;

import java.io.File;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;
import ln.imdb.Database;
import ln.imdb.DatabaseException;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BackupTask {

    private final Database database;
    private final BackupTaskListener listener;
    private final File backupDirectory;
    /**
     * Created by execute; performBackup uses it, so a backup must run through execute.
     */
    private BackupRestoreLogger logger;
    private BackupResult errorResult = null;
    private ModelJarFile backupJarFile = null;
    /**
     * NIL means success; isErrorOccurred tests this field, which is set only at the end of the
     * catch block in performBackup.
     */
    private Data errorMessage = Text.NIL;


    public BackupTask(BackupTaskListener listener, Database database, File backupDirectory) {
        this.listener = listener;
        this.database = database;
        this.backupDirectory = backupDirectory;
    }

    public void execute() {
        logger = new BackupRestoreLogger("Backing up database " + database.getModelKey(), true);
        try {
            performBackup();
        } finally {
            // Runs in finally so the summary is logged for every outcome, with the name replaced
            // when an error was recorded.
            if (isErrorOccurred()) {
                logger.setName("Error while Backuping - tried to backup database " + database.getModelKey());
            }
            SarahLogger.infoModelBackup(logger.generateMessage(false));
        }
    }


  /*
   * getter/setter
   */

    /**
     * Returns the created backup file. Returns <code>null</code> on failure
     *
     * @return created backup file
     */
    @Nullable
    public ModelJarFile getModelJARFile() {
        return backupJarFile;
    }

    /**
     * Returns true in case an error has occured
     */
    public boolean isErrorOccurred() {
        return !errorMessage.isNIL();
    }

    /**
     * Returns the details of the error which occured while backuping
     */
    public BackupResult getErrorBackupResult() {
        return errorResult;
    }

    /**
     * Returns the error message, or NIL if no error occurred
     *
     * @return error message
     */
    @NotNull
    Data getErrorMessage() {
        return errorMessage;
    }


  /*
   * private methods
   */

    private void performBackup() {
        // An empty first message: ConsoleBackupTaskListener passes its first message through
        // without a newline, so this call takes that slot and later messages get newlines.
        listener.logBackupWork(Text.NIL, BackupTaskListener.LogType.INFO);

        // get name of database to backup
        ModelKey modelKey = database.getModelKey();
        String modelKeyStr = modelKey.toString();
        try {
            listener.logBackupWork(
                    UIText.textDE("Datenbank wird gesichert: %1").
                            param("%1", modelKey.getName()).
                            build(),
                    BackupTaskListener.LogType.INFO
            );

            logger.logStart(modelKeyStr);

            File backupPathFile = BackupRestoreUtils.backupModel(
                    "-",
                    modelKey,
                    backupDirectory,
                    listener,
                    ServerConfig.getInstance().getBackupEncryptionConfig().getStandardEncryptionPassword(),
                    false,
                    BackupRestoreUtils.BackupType.REAL
            );
            // A null result is turned into an exception so it takes the same error path as a
            // failed backup.
            if (backupPathFile == null) {
                throw new DatabaseException(Text.valueOf("Returned File is null!"));
            }
            // Set only once a non-null file exists, so getModelJARFile stays null on any failure.
            backupJarFile = new ModelJarFile(modelKey, backupPathFile, true, database.getConfig().getDatabaseType());
            logger.logEnd(modelKeyStr, DisplayDataFormatContextManager.toDisplayString(UIName.DE("OK")));
        } catch (Exception e) {
            UITextBlock message = UITextBlock.textDE("Fehler: %1\n").
                    param("%1", LNException.getMessageDataFrom(e)).
                    build();
            // The catch fills errorResult, the logger's end entry, the fatal log and the
            // listener's ERROR message before errorMessage, the field that marks failure.
            this.errorResult = new BackupResult(modelKey, LNException.getMessageDataFrom(e), true);
            logger.logEnd(modelKeyStr, message.format(BaseLocaleManager.getDataFormatContext()).stringValue());
            Logger.fatal(message, e);
            listener.logBackupWork(message, BackupTaskListener.LogType.ERROR);
            errorMessage = message;
        }
    }
}
