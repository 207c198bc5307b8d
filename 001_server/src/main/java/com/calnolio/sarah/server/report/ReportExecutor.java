/*
 * Runs a report's database accesses in one of two modes: through a user's LNFCSession, or through
 * a DatabaseAccessExecutor for internal tasks. Exactly one of the two fields is non-null, set by
 * the factory method used, and each method branches on which one it is. Session mode forwards
 * status changes and registers downloads with the session's download manager, while executor mode
 * drops both.
 */
package com.calnolio.sarah.server.report;

import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.sarah.server.session.LNFCSession;

import java.io.File;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseAccessExecutor;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

public final class ReportExecutor implements StatusListener {
    private final LNFCSession lnfcSession;
    private final DatabaseAccessExecutor databaseExecutor;

    private final String executorIdentifier;

    private ReportExecutor(LNFCSession lnfcSession) {
        this.lnfcSession = lnfcSession;
        // In session mode the executor is identified by the session user's name.
        this.executorIdentifier = lnfcSession.getSessionUser().getName();
        this.databaseExecutor = null;
    }

    private ReportExecutor(DatabaseAccessExecutor databaseExecutor, String executorIdentifier) {
        this.databaseExecutor = databaseExecutor;
        this.executorIdentifier = executorIdentifier;
        this.lnfcSession = null;
    }

    public void execute(DatabaseAccess databaseAccess) throws DatabaseAccessException, TimeoutException, DatabaseException {
        if (databaseExecutor != null) {
            // Executor mode unblocks the access before running it, while session mode hands it to
            // the session unchanged.
            databaseAccess.enableUnblockedAccess();
            databaseExecutor.execute(databaseAccess);
        } else {
            lnfcSession.execute(databaseAccess);
        }
    }

    public String getExecutorIdentifier() {
        return this.executorIdentifier;
    }

    public ModelKey getModelKey() {
        if (databaseExecutor != null) {
            return databaseExecutor.getModelKey();
        } else {
            return lnfcSession.getModelKey();
        }
    }

    @Override
    public void statusChanged(Status status) {
        if (lnfcSession != null) {
            lnfcSession.statusChanged(status);
        }
    }

    public void createDownload(String downloadName, File tempFile, String fileName, boolean isTempFile) {
        if (lnfcSession != null) {
            lnfcSession.getDownloadManager().createDownload(downloadName, tempFile, fileName, isTempFile);
        }
    }

    public static ReportExecutor createForLNInternalTask(DatabaseAccessExecutor databaseExecutor, @NotNull Data executorIdentifier) {
        // Internal tasks take their identifier from the display string of the given data, rendered
        // through DisplayDataFormatContextManager.
        return new ReportExecutor(databaseExecutor, DisplayDataFormatContextManager.toDisplayString(executorIdentifier));
    }

    public static ReportExecutor createForSessionAccess(LNFCSession lnfcSession) {
        return new ReportExecutor(lnfcSession);
    }
}
