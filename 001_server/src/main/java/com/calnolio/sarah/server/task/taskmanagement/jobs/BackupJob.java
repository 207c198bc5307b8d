/*
 * Runs one BackupTask after another, one per chosen database, and collects the jar file each of
 * them reports as the job's result. The chosen directory and databases come from the execution
 * parameters, read once at the start of call. Messages from the tasks reach the job's logger
 * through an anonymous listener. A last log line compares the number of files made with the number
 * of databases chosen.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.task.BackupTask;
import com.calnolio.sarah.server.task.BackupTaskListener;
import com.calnolio.sarah.server.task.ModelJarFile;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.imdb.Database;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Job that backs up databases: all of them or those of the parameter "modelKeys", into the standard
 * backup directory or the one of the parameter "backupDir". Its result is the backup files made.
 */
class BackupJob extends AbstractExecutableJob<List<ModelJarFile>> {

    BackupJob(Map<String, Object> executionParams, @NotNull Data jobName, @Nullable List<JobResult> formerJobResults) {
        super(executionParams, jobName, formerJobResults);
    }

    @Override
    public JobShutdownBehaviour getExitState() {
        // Gives the same shutdown behaviour as ExecuteObjectsJob.
        return JobShutdownBehaviour.NONE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ModelJarFile> call() throws Exception {
        Map<String, Object> params = getExecutionParams();
        // Missing entries mean the standard directory and all databases.
        boolean useStandardBackupDir = !params.containsKey("useStandardBackupDir") || (boolean) params.get("useStandardBackupDir");
        boolean useAllDatabases = !params.containsKey("useAllDatabases") || (boolean) params.get("useAllDatabases");
        // When the standard directory is not used, "backupDir" must hold a String path.
        File backupDir = useStandardBackupDir
                ? ServerConfig.getInstance().getDirectoriesConfig().getStandardBackupDir()
                : new File((String) params.get("backupDir"));

        List<Database> databases = new ArrayList<>();
        // With all databases chosen, "modelKeys" is ignored; with neither, the list stays empty
        // and the final message reads "0 von 0".
        if (useAllDatabases) {
            databases.addAll(IMDBManager.instance().getAllDatabases());
        } else if (params.containsKey("modelKeys")) {
            for (ModelKey modelKey : (List<ModelKey>) params.get("modelKeys")) {
                // Keys without a database are skipped silently, so they count in neither number of
                // the final message.
                if (IMDBManager.instance().existsDatabase(modelKey)) {
                    databases.add(IMDBManager.instance().getDatabase(modelKey));
                }
            }
        }

        // Messages of type ERROR go to logError and all others to logInfo; NIL messages are
        // dropped.
        BackupTaskListener listener = new BackupTaskListener() {
            @Override
            public void logBackupWork(@NotNull Data message, LogType type) {
                if (!message.isNIL()) {
                    if (type == LogType.ERROR) {
                        getLogger().logError(message);
                    } else {
                        logInfo(message);
                    }
                }
            }

            @Override
            public void currentlyProcessedDatabase(@NotNull Data name) {
                logInfo(name);
            }

            // UserAbortedException from the job's logger is caught here, so an abort never escapes
            // from a listener callback into the running task.
            private void logInfo(Data message) {
                try {
                    getLogger().logInfo(message);
                } catch (UserAbortedException e) {
                    // a listener cannot stop the backup; the abort shows in the job's state
                }
            }

            @Override
            public void statusChanged(Status status) {
                // the job reports through its log only
            }
        };

        List<ModelJarFile> result = new ArrayList<>();
        for (Database database : databases) {
            // Each task runs to its end before the next starts, and an error in one does not stop
            // the loop.
            BackupTask task = new BackupTask(listener, database, backupDir);
            task.execute();
            // The file is kept whenever the task reports one, even if it also reports an error.
            if (task.getModelJARFile() != null) {
                result.add(task.getModelJARFile());
            }
            if (task.isErrorOccurred()) {
                getLogger().logError(task.getErrorBackupResult().getErrorMessage());
            }
        }
        // Example: three databases where one task ends with an error and no file give "2 von 3".
        getLogger().logInfo(UIText.textDE("Es wurden %1 von %2 Datenbank(en) gesichert.")
                .param("%1", result.size()).param("%2", databases.size()).build());
        return result;
    }
}
