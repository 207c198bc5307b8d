/*
 * Receives backup progress: messages tagged INFO or ERROR, the database being processed, and
 * status changes inherited from StatusListener.
 */
package com.calnolio.sarah.server.task;

import com.calnolio.lisa.util.status.StatusListener;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public interface BackupTaskListener extends StatusListener {

    void logBackupWork(@NotNull Data message, LogType type);

    void currentlyProcessedDatabase(@NotNull Data name);

    enum LogType {
        INFO,
        ERROR
    }

}
