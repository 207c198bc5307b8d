/*
 * Restores model databases on the server from a set of jar files while clients are locked out.
 * execute does nothing for a null or empty set. Otherwise it marks the application as updating,
 * blocks the server, drops every session, and starts a duration prediction sized by the total file
 * bytes before handing off to restoreAll. restoreAll restores the files one after another and
 * stops at the first failure, which it stores in failure for hasError and getError. Nested finally
 * blocks undo the block state, the prediction and the updating state even when restoring throws.
 */
package com.calnolio.sarah.server.task;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.EmptyStatusListener;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.misc.SarahConsole;
import com.calnolio.sarah.server.misc.SarahServerExtendedState;
import com.calnolio.sarah.server.modelaccess.BackupRestoreLogger;
import com.calnolio.sarah.server.modelaccess.BackupRestoreUtils;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.update.DurationPredictionManager;
import com.calnolio.sarah.shared.update.UpdateInfoMessageUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * This class is responsible for performing the LISA restore action server-side.
 *
 */
public class RestoreTask {
    public static final UIText RESTORE_BLOCK_MESSAGE = UIText.DE("Der Server ist gesperrt, da zurzeit die Datenbanken reorganisiert werden. Bitte versuchen Sie es später noch einmal!");

    /**
     * Holds a copy of the caller's array, so the caller changing its own array later does not
     * alter which files are restored; stays null if null was passed.
     */
    private ModelJarFile[] modelJarFiles;
    /**
     * Created in execute just before restoreAll runs; restoreAll and execute's finally block both
     * write to it.
     */
    private BackupRestoreLogger restoreLogger; // logger for logging messages during restore
    private SarahConsole console = SarahConsole.getInstance(); // in contrast to the ProcessLogger output to the console is not optional
    private final StatusListener statusListener;
    private final ProcessLogger processLogger;
    private final boolean autoLoadDatabases;

    /**
     * Set by restoreAll's catch block; the loop breaks on the first failure, so this holds at most
     * one throwable per run.
     */
    private Throwable failure;


    /**
     * Lets restoreAll report progress without checking for null itself; a null statusListener
     * simply drops the status.
     */
    private final StatusListener forwardingListener = new StatusListener() {
        @Override
        public void statusChanged(Status status) {
            if (statusListener != null) {
                statusListener.statusChanged(status);
            }
        }
    };

    public RestoreTask(StatusListener statusListener, ModelJarFile[] modelJarFiles, ProcessLogger processLogger, boolean autoLoadDatabases) {
        this.statusListener = statusListener;
        this.modelJarFiles = modelJarFiles == null ? null : Arrays.copyOf(modelJarFiles, modelJarFiles.length);
        this.processLogger = processLogger;
        this.autoLoadDatabases = autoLoadDatabases;
    }

    boolean hasError() {
        return failure != null;
    }

    Throwable getError() {
        return failure;
    }

    public void execute() {
        // Returns before any application or server state is touched, so an empty call leaves
        // nothing blocked or marked as updating.
        if (modelJarFiles == null || modelJarFiles.length == 0)
            return;

        Application.extendApplicationStateWith(SarahServerExtendedState.UPDATING);
        try {
            // Blocking comes before sessions are removed, so clients see the restore message
            // instead of reconnecting during the restore.
            IMDBManager.instance().blockServer(RESTORE_BLOCK_MESSAGE);

            try {
                // remove all sessions
                SessionManager.instance().removeAllSessions(true);

                this.restoreLogger = new BackupRestoreLogger("Restoring " + modelJarFiles.length + " models", true);

                // The prediction sequence depends on whether the server was started without an
                // update.
                DurationPredictionManager.getInstance().startPrediction(ServerConfig.getInstance().wasStartWithoutUpdate()
                        ? DurationPredictionManager.PredictionSequence.AFTER_SERVER_RESTART_WITHOUT_UPDATE
                        : DurationPredictionManager.PredictionSequence.AFTER_SERVER_RESTART_WITH_UPDATE);
                // The restore phase is sized by total bytes; for example, two jars of 10 MB and 30
                // MB give 40 MB.
                DurationPredictionManager.getInstance().updatePrediction(DurationPredictionManager.Phase.RESTORE, totalFileSize());
                DurationPredictionManager.getInstance().startPhase(DurationPredictionManager.Phase.RESTORE);

                restoreAll();
            } finally {
                // Runs even if restoreAll throws past its per-file catch, so the server is never
                // left blocked.
                IMDBManager.instance().resetBlockState();

                DurationPredictionManager.getInstance().endPrediction();

                // The summary title is changed only on failure, so the logged header shows that
                // the restore did not complete.
                if (hasError()) {
                    restoreLogger.setName("Error while Restore - tried to restore " + modelJarFiles.length + " models");
                }
                SarahLogger.infoModelRestore(restoreLogger.generateMessage(false));
            }
        } finally {
            Application.removeExtendedApplicationState(SarahServerExtendedState.UPDATING);
        }
    }

    private void restoreAll() {
        console.appendMessage(TextBlock.valueOf("\n"));
        if (modelJarFiles.length == 0) {
            logInfo(UIText.DE("Keine Datenbanken zum Importieren vorhanden."));
            return;
        }
        // Picks the singular or plural start message from the file count.
        if (modelJarFiles.length == 1) {
            logInfo(UIText.DE("1 Datenbank wird importiert..."));
        } else {
            logInfo(UIText.textDE("%1 Datenbanken werden importiert...").param("%1", modelJarFiles.length).build());
        }

        // Files are restored strictly in array order; after a failure the loop breaks, so later
        // files are not attempted.
        for (ModelJarFile modelJarFile : modelJarFiles) {
            ModelKey modelKey = modelJarFile.getModelKey();
            File jarFile = modelJarFile.getFile();

            logInfo(UIText.textDE("Datenbank wird importiert: %1").param("%1", modelKey.getName()).build());
            forwardingListener.statusChanged(new Status(UIText.textDE("Datenbank '%1' wird importiert...").param("%1", modelKey.getName()).build(), null));

            restoreLogger.logStart(modelKey.toString());
            try {
                // A missing file is turned into an IOException, so it goes through the same
                // failure handling as a failed restore.
                if (jarFile.exists()) {
                    // The model is flagged as reorganizing only while its own file is restored;
                    // the finally block below removes the flag even after a failure.
                    IMDBManager.instance().addReorganizingDatabase(modelKey);

                    // An empty status listener is passed, so per-model progress from the restore
                    // is not forwarded; only the per-file status above reaches the caller. The
                    // standard backup password comes from server configuration.
                    BackupRestoreUtils.RestoreModelInfo restoredModelInfo = BackupRestoreUtils.restoreModel(jarFile.getPath(), jarFile, modelKey, EmptyStatusListener.INSTANCE, false, ServerConfig.getInstance().getBackupEncryptionConfig().getStandardEncryptionPassword(), modelJarFile.getDatabaseType());
                    // The database stays loaded only when exactly one file is restored and it
                    // loads at server start; for example, with three files every restored database
                    // is released.
                    if (!IMDBManager.instance().getDatabase(modelKey).loadWhenServerStarts() || modelJarFiles.length > 1) {
                        DatabaseUtils.releaseDatabase(modelKey);
                    }

                    // Every info message of the restored model is written to the restore log under
                    // its type name.
                    for (Map.Entry<UpdateInfoMessageUtil.UpdateInfoMessageType, List<Data>> entry : restoredModelInfo.getInfoMessages().entrySet()) {
                        for (Data message : entry.getValue()) {
                            restoreLogger.logMessage(entry.getKey().name(), DisplayDataFormatContextManager.toDisplayString(message));
                        }
                    }
                    restoreLogger.logEnd(modelKey.toString(), "v " + restoredModelInfo.getModelVersion() + " OK");
                } else {
                    throw new IOException("File: " + jarFile + " (absolute: " + jarFile.getAbsoluteFile() + ") doesn't exist!");
                }
            } catch (Throwable ex) {
                failure = ex;

                TextBlock errorMessage = TextBlock.valueOf("Exception occurred while ModelRestore: " + ex.getClass().getName() + " Message: " + ex.getMessage());
                Logger.fatal(errorMessage, ex);
                logError(errorMessage);
                restoreLogger.logEnd(modelKey.toString(), DisplayDataFormatContextManager.toDisplayString(errorMessage));
                break;
            } finally {
                IMDBManager.instance().removeReorganizingDatabase(modelKey);
            }
        }

        // Automatic loading is scheduled whenever requested, even after a failed restore.
        if (autoLoadDatabases) {
            DatabaseUtils.scheduleAutomaticLoadingOfDatabases();
        }

        if (!hasError()) {
            console.appendMessage(TextBlock.valueOf("\n"));
            logInfo(UIText.DE("Restore erfolgreich beendet!"));
            return;
        }
        logError(UIText.DE("Restore fehlgeschlagen!"));
    }

    /**
     * Console output always happens; the process logger is optional.
     */
    private void logInfo(@NotNull Data message) {
        console.appendMessage(UITextBlock.textGlobal("%1\n").param("%1", message).build());
        if (processLogger != null) {
            try {
                processLogger.logInfo(message);
            } catch (UserAbortedException ingore) {
                // a user abort does not stop the restore
            }
        }
    }

    private void logError(@NotNull Data message) {
        console.appendMessage(UITextBlock.textGlobal("\n%1\n").param("%1", message).build());
        if (processLogger != null) {
            processLogger.logError(message);
        }
    }

    /**
     * Adds up File.length of every jar; a file that does not exist counts as 0 bytes.
     */
    private long totalFileSize() {
        long result = 0;
        if (modelJarFiles != null) {
            for (ModelJarFile file : modelJarFiles) {
                result += file.getFile().length();
            }
        }
        return result;
    }
}
