/*
 * Runs the database backup phase of an update: runBackup executes the given multi-backup task, and
 * if the task reports an error it writes a message to the server console and then throws a
 * JobExecutionException carrying the task's own error message. Rollback is empty, so anything the
 * backup wrote stays on disk.
 */
package com.calnolio.sarah.server.task.update;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.misc.SarahConsole;
import com.calnolio.sarah.server.task.MultiBackupTask;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;

/**
 * Encapsulates the process of backing up the databases.
 */
class BackupDatabasesStep implements UpdateStep {
    @Override public UpdatePhase getUpdatePhase() {
        return UpdatePhase.BACKUP_DATABASES;
    }

    @Override public void rollback() { /* do nothing */ }

    void runBackup(final MultiBackupTask updateBackupTask) throws JobExecutionException,
                                                                  UserAbortedException {
        updateBackupTask.execute();
        if (updateBackupTask.isErrorOccurred()) {
            SarahConsole.getInstance().appendMessage(
                    UITextBlock.textGlobal("\n%1\n")
                               .param("%1", UIText.DE("Fehler beim Model-Backup -> Server wird nicht geupdatet!"))
                               .build());
            // The console message comes first, so the operator sees why the update stopped even if
            // the caller only logs the exception.
            throw new JobExecutionException(updateBackupTask.getErrorMessage());
        }
    }
}
