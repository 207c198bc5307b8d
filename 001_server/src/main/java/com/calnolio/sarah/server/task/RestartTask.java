/*
 * Restarts the server process. It first closes the web server's connections, then runs the restart
 * either as an exclusive job or directly on the caller's thread when no job system is available.
 * The restart marks the application as restarting, stops and disposes it, and starts a new
 * instance: a new process, a service restart through the admin executable on Windows, or nothing
 * in development or external-restart mode. Finally it exits the JVM. shutdownProcess retries
 * forever, so a successful restart never returns to its caller.
 */
package com.calnolio.sarah.server.task;

import com.calnolio.base.collection.list.WList;
import com.calnolio.lisa.application.installation.InstallationApplicationPathes;
import com.calnolio.lisa.application.installation.CalnoLioExecutionUtil;
import com.calnolio.lisa.service.ServiceUtils;
import com.calnolio.lisa.util.ProcessExecutor;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.sarah.server.jobsystem.ExecutableJob;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.misc.SarahServerExtendedState;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.web.connection.JettyServerManager;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.SystemUtil;

import org.jetbrains.annotations.Nullable;

public final class RestartTask { // utility class
    public static JobExecutionState restartServer(@Nullable Session session) {
        if (JettyServerManager.isAvailable()) {
            JettyServerManager.getInstance().closeConnections();
        }
        if (JobSystemControl.isAvailable()) {
            ExecutableJob restartJob = JobSystemControl.getInstance().scheduleImmediatelyInExclusiveThread(UIText.DE("Server neu starten"), () -> restartApplication(session));
            // Without a session, the caller blocks until the job ends and gets its end state. With
            // a session, the job first waits for that client to log out, so this returns null at
            // once instead of waiting.
            if (session == null) {
                return awaitRestartJob(restartJob);
            }
            return null;
        } else {
            return restartApplication(session);
        }
    }

    private RestartTask() { }

    private static JobExecutionState restartApplication(@Nullable Session session) {
        // Waiting for the client's logout first lets the session's request finish before the
        // application is stopped.
        if (session != null) {
            SessionManager.waitForClientLogout(session);
        }

        Application.extendApplicationStateWith(SarahServerExtendedState.RESTARTING);
        try {
            performRestart();
        } finally {
            // Because performRestart exits through shutdownProcess, this removal takes effect only
            // when performRestart throws.
            Application.removeExtendedApplicationState(SarahServerExtendedState.RESTARTING);
        }
        return JobExecutionState.FINISHED_WITH_ERROR; // should never be used but just to be sure
    }

    private static void performRestart() {
        // Stop runs only in RUNNING and dispose only in IDLE, so a partly shut-down application is
        // not stopped or disposed twice.
        if (Application.getApplicationState() == ApplicationState.RUNNING) {
            Application.stop();
        }
        if (Application.getApplicationState() == ApplicationState.IDLE) {
            Application.dispose(false);
        }
        try {
            if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
                System.out.println("Restart not possible in development environment, please restart manually! Server will shutdown...");
            } else if (ServiceUtils.isLaunchedAsService()) {
                restartAsService();
            } else {
                restartProcess();
            }
            // shutdownProcess never returns normally. Exit code 0 therefore follows a successful
            // launch, and the finally's exit code 1 is reached only when the launch or this
            // shutdown throws.
            shutdownProcess(0);
        } catch (Exception e) {
            System.out.println("Exception during restart. Trying system exit anyways.");
            e.printStackTrace();
        } finally {
            shutdownProcess(1);
        }
    }

    private static void restartAsService() throws IOException {
        // With an external restart, something outside this process restarts it, so nothing is
        // launched here and the caller just shuts down.
        if (ServiceUtils.isExternalRestart()) {
            System.out.println("Parameter 'externalrestart' was set: Shutdown process directly without own restart.");
        } else if (SystemUtil.isWindows()) {
            restartServiceViaAdmin();
        } else {
            restartProcess(); // non-Windows: relaunch via own process with service param
        }
    }

    private static void restartProcess() throws IOException {
        Path installationDir = InstallationApplicationPathes.getInstance().getInstallationDir();

        // The installation directory's folder name is the first argument for the new process,
        // followed by -service when the current process runs as a service.
        WList parameters = WList.of();
        parameters.inject(installationDir.getFileName().toString());
        if (ServiceUtils.isLaunchedAsService()) {
            // launch via own process as service
            parameters.inject("-service");
        }

        ProcessBuilder processBuilder = CalnoLioExecutionUtil.createProcessBuilderForCalnoLioExecutable(parameters);
        ProcessExecutor.execute(processBuilder);
    }

    private static void restartServiceViaAdmin() throws IOException {
        Path installationDir = InstallationApplicationPathes.getInstance().getInstallationDir();
        // The admin executable gets the restart command and the installation directory's folder
        // name as the installation ID.
        ProcessBuilder processBuilder = CalnoLioExecutionUtil.createProcessBuilderForCalnoLioAdminExecutable(new String[]{"restartService", "-installationID=" + installationDir.getFileName().toString()});
        ProcessExecutor.execute(processBuilder);
    }

    private static void shutdownProcess(int exitCode) {
        // Retries Application.shutdown every 10 seconds until the JVM exits. An interrupted sleep
        // just starts the next attempt, so this method leaves only by throwing.
        while (true) {
            Application.shutdown(exitCode);
            System.out.println("Shutdown failed, try to shutdown process again.");
            try {
                Thread.sleep(10000);
            } catch (InterruptedException irre) {
                // ignore
            }
        }
    }

    private static JobExecutionState awaitRestartJob(ExecutableJob restartJob) {
        try {
            // Blocks until the restart job ends. Any end state other than FINISHED is logged as
            // fatal but still returned. An interruption or job failure maps to FAILED.
            JobExecutionState endState = restartJob.get();
            if (endState != JobExecutionState.FINISHED) {
                Logger.fatal(Text.safeValueOf("Restart failed. Restart job not finished but " + endState));
            }
            return endState;
        } catch (InterruptedException | ExecutionException e) {
            Logger.fatal(e);
            return JobExecutionState.FAILED;
        }
    }
}
