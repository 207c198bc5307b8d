/*
 * Entry point and setup of the server process. main registers a shutdown hook and calls start with
 * the real Jetty component. start first fixes the application paths, optionally redirected by a
 * data-folder property, and the initial HTTP port. It then starts logging, registers the
 * application state listeners and finally runs the application with its ordered list of component
 * builders. Tests can call start directly with their own Jetty builder, so start may run more than
 * once in one process.
 */
package com.calnolio.sarah.servlet.start;

import com.calnolio.sarah.database.actor.DatabaseActorsApplicationComponent;
import com.calnolio.sarah.database.misc.SarahModelLocaleManager;
import com.calnolio.sarah.database.modelaccess.SarahDatabaseAccessExecutionHandler;
import com.calnolio.sarah.database.task.DailyInternalTask;
import com.calnolio.sarah.server.actor.ServerStageApplicationComponent;
import com.calnolio.sarah.server.communication.framework.internal.CustomerProgramServerFileManager;
import com.calnolio.sarah.server.config.AdministratorManagerBuilder;
import com.calnolio.sarah.server.config.ApplicationLockManager;
import com.calnolio.sarah.server.config.SarahOTPKeyApplicationComponent;
import com.calnolio.sarah.server.config.SarahServerExternalAccessManager;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.port.PortsConfig;
import com.calnolio.sarah.server.healthcheck.ServerHealthCheckManager;
import com.calnolio.sarah.server.jobsystem.JobPersistenceConfiguration;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.log.LoggerManager;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.log.SLFLogger;
import com.calnolio.sarah.server.memory.MemoryUsageManager;
import com.calnolio.sarah.server.misc.BackupEncryptionLegacyChecker;
import com.calnolio.sarah.server.misc.SarahConsole;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.misc.SarahStartStopLogger;
import com.calnolio.sarah.server.misc.SarahUIController;
import com.calnolio.sarah.server.misc.SuccessfulStartCounter;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.task.taskmanagement.TaskManagementConfig;
import com.calnolio.sarah.server.update.DurationPredictionManager;
import com.calnolio.sarah.server.web.FileShareManager;
import com.calnolio.sarah.server.web.RQLRequestLimitManager;
import com.calnolio.sarah.server.web.connection.JettyServerManager;
import com.calnolio.sarah.server.web.webservice.WebServicesManager;
import com.calnolio.sarah.server.youniversal_apps.YouniversalAppsComponent;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.application.spi.ApplicationComponentBuilder;

/**
 * Starts the server (LNFOS) with its servlets and databases. The system property
 * {@value #DATA_DIR_PROPERTY} names the folder of its data: configuration, logs, databases
 * (default: as {@link SarahPathes} has it, beside the working folder);
 * {@value #HTTP_PORT_PROPERTY} the HTTP port of a new configuration (default: the one of
 * {@link PortsConfig}).
 */
public final class SarahServerStart {

    /**
     * Read by start; when unset, the default paths of SarahPathes apply.
     */
    public static final String DATA_DIR_PROPERTY = "sarah.server.dataDir";
    /**
     * Only affects a configuration created on this start; parsed as an integer.
     */
    public static final String HTTP_PORT_PROPERTY = "sarah.server.httpPort";

    /**
     * Ensures SLFLogger.start runs only on the first call of start in this process, even when
     * start runs again after the application stopped.
     */
    private static final java.util.concurrent.atomic.AtomicBoolean LOGGING_STARTED = new java.util.concurrent.atomic.AtomicBoolean();

    /**
     * Only static members; no instances.
     */
    private SarahServerStart() {
    }

    public static void main(String[] args) {
        // Runs on JVM exit, e.g. Ctrl-C or a termination signal; it disposes only a running
        // application, so a stopped or failed one is left alone.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (Application.getApplicationState() == ApplicationState.RUNNING) {
                Application.dispose();
            }
        }, "SarahServerShutdown"));
        try {
            // The real Jetty component; tests pass their own builder to start instead.
            start(JettyServerManager.createApplicationComponentBuilder());
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            // Any start failure, already logged by start, ends the application with status 1.
            Application.shutdown(1);
        }
    }

    /**
     * Runs the application with the server's components; Jetty's component is given, so that a
     * test can start it on a port of its own.
     */
    public static void start(ApplicationComponentBuilder jettyServerManager) {
        final String dataDir = System.getProperty(DATA_DIR_PROPERTY);
        // The created files lie beside the installation folder (in ".data"), so both are put below the data folder.
        final Path installationDir = dataDir == null ? null : Paths.get(dataDir, "server").toAbsolutePath();
        // With a data folder, both the installation and the working folder become the absolute
        // path "<dataDir>/server". For example, "-Dsarah.server.dataDir=/srv/x" gives
        // "/srv/x/server".
        Application.setApplicationPaths(dataDir == null ? new SarahPathes() : new SarahPathes() {
            @Override
            public Path getInstallationDir() {
                return installationDir;
            }

            @Override
            public File getWorkingDir() {
                // Never null here, because this override is only used when the data folder
                // property is set.
                return installationDir.toFile();
            }
        });
        // Integer.getInteger keeps the current default when the property is missing or not a
        // number, e.g. "8081" gives 8081 and "abc" leaves the value unchanged. It must be set
        // before the components run, since they read this static field.
        PortsConfig.INITIAL_PORT_HTTP = Integer.getInteger(HTTP_PORT_PROPERTY, PortsConfig.INITIAL_PORT_HTTP);
        // the logging configuration (LoggerManager) writes its daily files to the log folder (its rotation starts once a
        // process: it can't start again after the application stopped it); the log book is sarah.lnlog there
        final File logDir = Application.getApplicationPaths().getLogDir();
        // compareAndSet lets exactly one caller through even if two threads start at once.
        if (LOGGING_STARTED.compareAndSet(false, true)) {
            SLFLogger.start(logDir.getPath(), "sarah");
        }
        // Unlike the SLF logging, the log book is started on every call of start.
        ln.base_log.Logger.startLogBook(new File(logDir, SarahKeys.LoggerKeys.SARAH_LOG_FILE));

        // The listeners are registered before runWith, so they already receive the STARTING state
        // of this run.
        Application.addApplicationStateListener(new ApplicationLockManager());
        Application.addApplicationStateListener(SarahStartStopLogger.getInstance());
        Application.addApplicationStateListener(new SuccessfulStartCounter());
        Application.addApplicationStateListener(new BackupEncryptionLegacyChecker());
        // Job dispatching is turned on as soon as the application starts.
        Application.addApplicationStateListener(state -> {
            if (state == ApplicationState.STARTING) {
                JobSystemControl.getInstance().startJobDispatching();
            }
        });
        Application.addApplicationStateListener(JobSystemControl.createApplicationStateListener());
        Application.addApplicationStateListener(SessionManager.createTimeoutController());
        // last, so that what the listeners before it write when the server runs is stored too
        Application.addApplicationStateListener(SystemDatabase.createApplicationStateListener());
        try {
            // The list opens with the logger component because the stage component's supplier
            // reads the actor log configuration from LoggerManager, which must exist by the time
            // the supplier is called; the Jetty component comes last.
            Application.runWith(
                    LoggerManager.createApplicationComponentBuilder(),
                    ServerStageApplicationComponent.createApplicationComponentBuilder(() -> LoggerManager.getInstance().getActorLogConfig()),
                    SarahUIController.createApplicationComponentBuilder(),
                    SarahConsole.createApplicationComponentBuilder(),
                    new AdministratorManagerBuilder(),
                    SarahDatabaseAccessExecutionHandler.createApplicationComponentBuilder(),
                    DatabaseActorsApplicationComponent.createApplicationComponentBuilder(),
                    SarahModelLocaleManager.createApplicationComponentBuilder(),
                    JobSystemControl.createApplicationComponentBuilder(new JobPersistenceConfiguration()),
                    TaskManagementConfig.createApplicationComponentBuilder(new JobPersistenceConfiguration()),
                    ServerHealthCheckManager.createApplicationComponentBuilder(),
                    YouniversalAppsComponent.createApplicationComponentBuilder(),
                    CustomerProgramServerFileManager.createApplicationComponentBuilder(),
                    MemoryUsageManager.createApplicationComponentBuilder(),
                    RQLRequestLimitManager.createApplicationComponentBuilder(),
                    FileShareManager.createApplicationComponentBuilder(),
                    DurationPredictionManager.createApplicationComponentBuilder(),
                    SarahServerExternalAccessManager.createApplicationComponentBuilder(),
                    SarahOTPKeyApplicationComponent.createApplicationComponentBuilder(),
                    DailyInternalTask.createApplicationComponentBuilder(),
                    WebServicesManager.createApplicationComponentBuilder(),
                    jettyServerManager);
        } catch (RuntimeException | Error e) {
            // The failure is logged as a failed start and rethrown, so main can shut down with
            // status 1 and a test caller sees the exception.
            SarahStartStopLogger.getInstance().logStartFailed("Server start failed", e);
            throw e;
        }
    }
}
