/*
 * Backs up a collection of databases one after another and reports progress and a final summary
 * through a listener. Each database gets its own BackupTask. The task's model JAR file, if any, is
 * collected in modelJarFiles, and its error result is appended to errorResults, which
 * getErrorMessage joins later. With stopOnError, the first failure deletes every JAR collected so
 * far and ends the loop. Only a run without errors passes the collected JAR list to
 * AutomaticRestoreChecker, which writes metadata into the backup directory. Call execute or
 * executeDontThrowAbort before reading isErrorOccurred or getErrorMessage.
 */
package com.calnolio.sarah.server.task;

import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.sarah.server.update.DurationPredictionManager;
import com.calnolio.sarah.shared.misc.BackupResult;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.base_util.ArrayUtil;
import ln.imdb.Database;

import org.jetbrains.annotations.NotNull;

public class MultiBackupTask {

    private final BackupTaskListener listener;
    private final Collection<Database> databases;
    private final boolean stopOnError;
    private final File backupDir;
    /**
     * May be null; checkAborted then does nothing, so an abort can never interrupt the run.
     */
    private UserAbortController abortController;

    private final List<ModelJarFile> modelJarFiles = new ArrayList<>();
    /**
     * Each processed database's error result is appended here, in processing order, so the array
     * holds at most one entry per database.
     */
    private BackupResult[] errorResults = new BackupResult[0];
    private boolean hasErrors;

    public static MultiBackupTask createMultiBackupTaskForUpdate(BackupTaskListener listener, Collection<Database> databases, UserAbortController abortController, boolean stopOnError, @NotNull Path backupDestination) {
        return new MultiBackupTask(listener, databases, abortController, backupDestination.toFile(), stopOnError);
    }

    private MultiBackupTask(BackupTaskListener listener, Collection<Database> databases, UserAbortController abortController, File backupDir, boolean stopOnError) {
        this.listener = listener;
        this.databases = databases;
        this.backupDir = backupDir;
        this.stopOnError = stopOnError;
        this.abortController = abortController;
    }

    /**
     * Only valid without an abort controller, which is checked before any work starts. Without
     * one, checkAborted never throws, so the catch only logs an unexpected abort as fatal instead
     * of passing it on.
     */
    public void executeDontThrowAbort() { // (replacement for execute() without abort controller)
        if (abortController != null) {
            throw new IllegalArgumentException("User Abort Controller set but exception not catched! Please call execute() instead!");
        }
        try {
            execute();
        } catch (UserAbortedException e) {
            Logger.fatal(Text.valueOf("SNH: User Aborted!"));
        }
    }

    public void execute() throws UserAbortedException {
        // With no databases, the same status code 2 as a successful run is reported, but no backup
        // metadata is written and no prediction phase is started.
        if (databases.size() == 0) {
            listener.logBackupWork(UIText.DE("Keine Datenbanken zum Sichern vorhanden."), BackupTaskListener.LogType.INFO);
            listener.statusChanged(new Status((byte) 2));
            return;
        }

        if (databases.size() == 1) {
            listener.logBackupWork(UIText.DE("1 Datenbank wird gesichert..."), BackupTaskListener.LogType.INFO);
        } else {
            listener.logBackupWork(UIText.textDE("%1 Datenbanken werden gesichert...").param("%1", databases.size()).build(), BackupTaskListener.LogType.INFO);
        }

        DurationPredictionManager.getInstance().startPhase(DurationPredictionManager.Phase.BACKUP);
        int failedBackups = 0;
        StringBuilder errorList = new StringBuilder();
        for (Database database : databases) {
            // Aborting is checked before each database, so an abort ends the run between backups
            // rather than during one.
            checkAborted();
            this.listener.currentlyProcessedDatabase(UIText.textDE("Datenbank '%1' wird gesichert...").param("%1", database.getModelKey().getName()).build());

            BackupTask backupTask = new BackupTask(listener, database, backupDir);
            backupTask.execute();
            if (backupTask.getModelJARFile() != null) {
                modelJarFiles.add(backupTask.getModelJARFile());
            }

            errorResults = (BackupResult[]) ArrayUtil.addToArray(errorResults, backupTask.getErrorBackupResult(), new BackupResult[0]);
            if (backupTask.isErrorOccurred()) {
                hasErrors = true;
                errorList.append(backupTask.getErrorMessage());
                ++failedBackups;
                // Stopping also deletes the JARs of earlier successful backups and counts every
                // database as failed. For example, with 4 databases and the second failing, the
                // summary reads 0 of 4; without stopOnError the loop continues and, if nothing
                // else fails, it reads 3 of 4.
                if (stopOnError) {
                    deleteModelJarFiles();
                    failedBackups = databases.size();
                    break;
                }
            }
        }

        // If this throws, endPhase, the summary and the final status below are all skipped.
        checkAborted();

        DurationPredictionManager.getInstance().endPhase(DurationPredictionManager.Phase.BACKUP);
        listener.logBackupWork(Text.NIL, BackupTaskListener.LogType.INFO);
        listener.logBackupWork(UIText.textDE("Datensicherung beendet. Es wurden %1 von %2 Datenbank(en) gesichert.")
                .param("%1", databases.size() - failedBackups).param("%2", databases.size()).build(), BackupTaskListener.LogType.INFO);
        // The restore metadata is written only when no database failed, so a failed run leaves no
        // metadata file for the collected JARs.
        if (hasErrors) {
            listener.statusChanged(new Status((byte) 1, UIText.DE("Fehler beim Model-Backup"), TextBlock.valueOf(errorList.toString())));
        } else {
            AutomaticRestoreChecker.writeDatabaseTypeMetaInformation(backupDir, Collections.unmodifiableList(modelJarFiles));
            listener.statusChanged(new Status((byte) 2));
        }
    }

    @NotNull
    public UITextBlock getErrorMessage() {
        // Produces one line per collected error result, in the order the databases were processed.
        UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();
        for (BackupResult result : errorResults) {
            builder.append(result.getErrorMessage()).appendLine();
        }
        return builder.toUITextBlock();
    }

    public boolean isErrorOccurred() {
        return hasErrors;
    }

    private void checkAborted() throws UserAbortedException {
        if (abortController != null) {
            abortController.checkUserAborted();
        }
    }

    private void deleteModelJarFiles() {
        for (ModelJarFile holder : modelJarFiles) {
            holder.delete();
        }
    }
}
