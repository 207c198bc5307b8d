/*
 * Runs a downloaded software update as one exclusive job. execute marks the web server as
 * updating, starts a duration prediction and schedules a job that waits for the requesting
 * session's client to log out before it calls runUpdate. runUpdate checks the version jump, then
 * drives an Updater through its fixed sequence of phases, with the database backup step supplied
 * by the factory that created the task. A failure or an abort rolls the Updater back. The closable
 * is closed once the Updater exists, whatever the outcome, and the server is restarted afterwards
 * when restartAfterUpdate is set.
 */
package com.calnolio.sarah.server.task.update;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.web.update.UpdateValidator;
import com.calnolio.lisa.widgets.Closable;
import com.calnolio.sarah.server.changeevent.SystemChangeEvent;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.misc.SarahConsole;
import com.calnolio.sarah.server.misc.SarahServerExtendedState;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.task.BackupTaskListener;
import com.calnolio.sarah.server.task.ConsoleBackupTaskListener;
import com.calnolio.sarah.server.task.MultiBackupTask;
import com.calnolio.sarah.server.task.RestartTask;
import com.calnolio.sarah.server.update.DurationPredictionManager;
import com.calnolio.sarah.server.web.connection.JettyServerManager;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionResult;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import java.nio.file.Path;
import java.util.Collections;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OnlineUpdateTask {
    private final UpdateInfo updateInfo;
    private final UserAbortController abortController;
    private final HTTPHost host;
    @NotNull
    private final ProxyConfig proxyConfig;
    private final StatusListener statusListener;
    private Closable closable;
    /**
     * Null when no client session started the update; then the job does not wait for a logout and
     * the change event uses -2 as its user id.
     */
    @Nullable
    private final Session session;
    private final boolean restartAfterUpdate;
    /**
     * Called by runUpdate with the Updater in phase CREATE_TEMP_NEW_VERSION_DIR; it must leave the
     * Updater in BACKUP_DATABASES, because checkAndMoveNewVersionFolders accepts only that phase.
     */
    @NotNull
    private final OnlineUpdateDatabaseBackupTask databaseBackupTask;

    /**
     * Backs up the databases returned by getAllDatabases into the Updater's temporary backup
     * directory, and sets restartAfterUpdate to true.
     */
    public static OnlineUpdateTask createForOnlineUpdateWithBackup(UpdateInfo updateInfo, StatusListener statusListener, Closable closable, UserAbortController abortController, HTTPHost host, @NotNull ProxyConfig proxyConfig, Session session) {
        return new OnlineUpdateTask(updater -> backupDatabases(updater, statusListener, abortController), updateInfo, statusListener, closable, abortController, host, proxyConfig, session, true);
    }

    /**
     * Skips the database backup: noBackupRequired only advances the Updater's phase so the later
     * steps accept it; restartAfterUpdate is true here as well.
     */
    public static OnlineUpdateTask createForOnlineUpdateNoBackup(UpdateInfo updateInfo, StatusListener statusListener, Closable closable, UserAbortController abortController, HTTPHost host, @NotNull ProxyConfig proxyConfig, Session session) {
        return new OnlineUpdateTask(Updater::noBackupRequired, updateInfo, statusListener, closable, abortController, host, proxyConfig, session, true);
    }

    /**
     * Lets the caller supply the backup step and choose whether the server restarts after the
     * update.
     */
    public static OnlineUpdateTask createForOnlineUpdate(@NotNull OnlineUpdateDatabaseBackupTask databaseBackupTask, UpdateInfo updateInfo, StatusListener statusListener, Closable closable, UserAbortController abortController, HTTPHost host, @NotNull ProxyConfig proxyConfig, Session session, boolean restartAfterUpdate) {
        return new OnlineUpdateTask(databaseBackupTask, updateInfo, statusListener, closable, abortController, host, proxyConfig, session, restartAfterUpdate);
    }

    private OnlineUpdateTask(@NotNull OnlineUpdateDatabaseBackupTask databaseBackupTask, UpdateInfo updateInfo, StatusListener statusListener, Closable closable, UserAbortController abortController, HTTPHost host, @NotNull ProxyConfig proxyConfig, @Nullable Session session, boolean restartAfterUpdate) {
        this.databaseBackupTask = databaseBackupTask;
        this.updateInfo = updateInfo;
        this.abortController = abortController;
        this.closable = closable;
        this.host = host;
        this.proxyConfig = proxyConfig;
        this.statusListener = statusListener;
        this.session = session;
        this.restartAfterUpdate = restartAfterUpdate;
    }

    /**
     * Splits backup callbacks across two sinks: log lines and status changes go to the console
     * listener, while the name of the database being processed goes to the status listener as a
     * Status with a null second value. Either listener may be null, and then its callbacks are
     * dropped.
     */
    private static final class ForwardingBackupTaskListener implements BackupTaskListener {
        private final ConsoleBackupTaskListener consoleListener;
        private final StatusListener statusListener;

        ForwardingBackupTaskListener(ConsoleBackupTaskListener consoleListener, StatusListener statusListener) {
            this.consoleListener = consoleListener;
            this.statusListener = statusListener;
        }

        @Override
        public void logBackupWork(@NotNull Data backupOutputLine, LogType type) {
            if (consoleListener == null) {
                return;
            }
            consoleListener.logBackupWork(backupOutputLine, type);
        }

        @Override
        public void currentlyProcessedDatabase(@NotNull Data currentDatabaseName) {
            if (statusListener == null) {
                return;
            }
            statusListener.statusChanged(new Status(currentDatabaseName, null));
        }

        @Override
        public void statusChanged(Status status) {
            if (consoleListener == null) {
                return;
            } else {
                consoleListener.statusChanged(status);
            }
        }
    }

    public final JobExecutionResult execute() {
        // The update-in-progress flag and the prediction are set before scheduling and undone in
        // the job's finally block, so they are cleared whether runUpdate succeeds or throws.
        JettyServerManager.getInstance().setUpdateInProgress(true);

        final DurationPredictionManager dpm = DurationPredictionManager.getInstance();
        dpm.startPrediction(DurationPredictionManager.PredictionSequence.ONLINE_UPDATE);

        return JobSystemControl.getInstance()
                .scheduleImmediatelyInExclusiveThread(UIText.DE("Online-Update starten"), () -> {
                    // No update work starts until the requesting client has logged out; an update
                    // without a session starts at once.
                    if (session != null) {
                        SessionManager.waitForClientLogout(session);
                    }
                    try {
                        runUpdate();
                    } finally {
                        DurationPredictionManager.getInstance().endPrediction();
                        JettyServerManager.getInstance().setUpdateInProgress(false);
                    }

                    // The returned state depends only on restartAfterUpdate; a failure in
                    // runUpdate leaves the lambda as an exception and never reaches these returns.
                    if (restartAfterUpdate) {
                        return JobExecutionState.FINISHED_WITH_ERROR;
                    }
                    return JobExecutionState.FINISHED;
                }).getExecutionResult();
    }

    @SneakyThrows
    private void runUpdate() throws JobExecutionException {
        SoftwareVersion updateVersion = updateInfo.buildSoftwareVersion();
        UpdateValidator updateValidator = new UpdateValidator(updateVersion);
        // The version check runs before the Updater is created, so a rejected update has nothing
        // to roll back.
        if (!updateValidator.validateIfUpdateIsPossibleAndWanted()) {
            SarahConsole.getInstance().appendMessage(UITextBlock.textDE("Das Update kann nicht durchgeführt werden, da zwischen der aktuellen Version (%1) und der Update-Version (%2) mehr als ein Major-Release liegt!\nBitte kontaktieren Sie Ihren Brightfield-Berater!\n")
                    .param("%1", Text.safeValueOf(VersionService.getSoftwareVersion().getTechnicalReleaseLabel()))
                    .param("%2", Text.safeValueOf(updateVersion.getTechnicalReleaseLabel()))
                    .build());
            throw new IllegalUserActionException(Text.safeValueOf("Update initiated although difference between major releases is greater than one."));
        }

        // The calls below must run in this order: each Updater method checks the phase left by the
        // previous one, and on a mismatch it rolls back and throws IllegalStateException.
        Updater updater = new Updater(abortController);
        try {
            updater.startUpdate(updateInfo);

            updater.createNewProgramDescriptorDirectory(updateInfo);

            // blockServer requires phase DOWNLOAD_PROGRAM_RESOURCES, so the two download tasks
            // must leave the Updater in that phase.
            OnlineUpdateProgramDescriptorTask.run(updateInfo, host, proxyConfig, updater, abortController, statusListener);

            OnlineUpdateProgramFilesTask.run(host, proxyConfig, updater, abortController, statusListener);

            // The server is blocked only after all downloads have finished, and the system
            // database backup is written into the temporary version directory that is created
            // next.
            updater.blockServer();
            updater.createNewVersionDirectory();
            // createSystemDbBackup keeps the phase at CREATE_TEMP_NEW_VERSION_DIR, which is the
            // phase both backup variants of databaseBackupTask expect.
            updater.createSystemDbBackup();
            databaseBackupTask.execute(updater);

            updater.checkAndMoveNewVersionFolders();

            updater.finished();

            final long serverSessionId = session != null ? session.getSessionUser().getObjectID() : -2L;
            SystemChangeEvent.create(new SystemChangeEventInfo(serverSessionId, (short) 22, -20L, 1062, Collections.emptyList()));
        } catch (UserAbortedException | UserAbortedException.UserAbortedRuntimeException e) {
            updater.rollbackUpdate();
        } catch (Exception e) {
            SarahConsole.getInstance().appendMessage(UITextBlock.textGlobal("\n%1\n").param("%1", UIText.DE("Das Software-Update ist fehlgeschlagen. Details finden Sie in der Protokolldatei des Servers.")).build());
            updater.rollbackUpdate();
            throw e;
        } finally {
            // rollbackUpdate sets the state to FAILED and finished sets it to SUCCEEDED, so
            // RUNNING here means the try block ended without either, for example through an Error
            // that no catch handles. On success and on a handled failure the database block state
            // is reset and the UPDATING application state is removed.
            if (updater.getState() == UpdateState.RUNNING) {
                Logger.fatal(Text.valueOf("update was not finished correctly"));
                updater.rollbackUpdate();
            } else {
                IMDBManager.instance().resetBlockState();
                Application.removeExtendedApplicationState(SarahServerExtendedState.UPDATING);
            }
            // Runs on every path out of the try block, including rollbacks and rethrown
            // exceptions.
            closeClosable();
        }

        // Connections are closed before the restart is requested; if restartServer returns, a
        // failure message is written to the console.
        if (restartAfterUpdate) {
            JettyServerManager.getInstance().closeConnections();
            RestartTask.restartServer(session);
            SarahConsole.getInstance().appendMessage(UIText.DE("Neustart des Servers fehlgeschlagen."));
        }
    }

    @SneakyThrows
    private void closeClosable() {
        if (closable != null) {
            closable.close();
        }
    }

    /**
     * Used as the databaseBackupTask of createForOnlineUpdateWithBackup.
     * getTemporaryDatabaseBackupDirectory needs phase CREATE_TEMP_NEW_VERSION_DIR or later, and
     * createDatabaseBackups then moves the Updater to BACKUP_DATABASES. An aborted or failing
     * backup has already been rolled back inside the Updater by the time its exception reaches
     * runUpdate.
     */
    private static void backupDatabases(Updater updater, StatusListener statusListener, UserAbortController abortController) throws JobExecutionException, UserAbortedException {
        final Path backupDir = updater.getTemporaryDatabaseBackupDirectory();
        final MultiBackupTask backupTask = MultiBackupTask.createMultiBackupTaskForUpdate(new ForwardingBackupTaskListener(new ConsoleBackupTaskListener(), statusListener),
                IMDBManager.instance().getAllDatabases(), abortController, true, backupDir);
        updater.createDatabaseBackups(backupTask);
    }
}
