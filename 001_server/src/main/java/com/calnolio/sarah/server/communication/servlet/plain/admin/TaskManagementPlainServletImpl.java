/*
 * Handles administrative requests about scheduled jobs and server maintenance. It reads and
 * replaces the task management configuration, builds backup and snapshot reports, reports
 * directories and the update server address, runs a job definition on demand, and tests outgoing
 * connections to an update host or to another server. Most methods hand the work to shared
 * singletons such as ServerConfig, TaskManagementConfig, IMDBManager and JobSystemControl, and
 * wrap checked failures in ServerAccessException. Connection tests all end in testConnection,
 * which retries once with the token ignored; executeConnectionTest can add a second retry that
 * uses a salt read from the target server.
 */
package com.calnolio.sarah.server.communication.servlet.plain.admin;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.time.Duration;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.security.SaltedLoginSecret;
import com.calnolio.lisa.security.LoginSecretHasher;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.time.LisaTimeUtil;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.client.Timeouts;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.lisa.web.shared.TicketCredentials;
import com.calnolio.program.ProgramPaths;
import com.calnolio.sarah.server.changeevent.SystemChangeEvent;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.jobsystem.ExecutableJob;
import com.calnolio.sarah.server.jobsystem.ExecutableJobDefinition;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.jobsystem.JobSystemObserverAdapter;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.task.taskmanagement.JobMailHandler;
import com.calnolio.sarah.server.task.taskmanagement.JobProgressLogger;
import com.calnolio.sarah.server.task.taskmanagement.JobProgressLoggerMailHandlerCreator;
import com.calnolio.sarah.server.task.taskmanagement.TaskManagementConfig;
import com.calnolio.sarah.server.task.taskmanagement.TaskManagementJobDefinitionFactory;
import com.calnolio.sarah.shared.LookForUpdateTask;
import com.calnolio.sarah.shared.activation.SaltUtil;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.TaskManagementPlainServlet;
import com.calnolio.sarah.shared.misc.BackupStatusReportContainer;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;
import com.calnolio.sarah.shared.taskmanagement.JobTestExecutionResult;
import com.calnolio.sarah.shared.web.CalnoLioClientRequest;
import com.calnolio.sarah.shared.web.SarahResponse;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import lombok.SneakyThrows;

import ln.application.Application;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_log.Logger;
import ln.base_util.SystemUtil;
import ln.imdb.DatabaseException;
import ln.imdb.FileModuleIMDB;
import ln.imdb.ModuleIMDB;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each public method serves one request of the shared TaskManagementPlainServlet interface. The
 * class keeps no state of its own between calls.
 */
public class TaskManagementPlainServletImpl extends AbstractPlainServlet implements TaskManagementPlainServlet {

    @NotNull
    @Override
    public byte[] executeDownloadTaskManagementConfig() {
        // Returns the configuration file bytes exactly as TaskManagementConfig currently holds
        // them.
        return TaskManagementConfig.getInstance().getTaskManagementConfigFile();
    }

    @Override
    public void executeUpdateTaskManagementConfig(byte@NotNull [] config) {
        TaskManagementConfig.getInstance().updateTaskManagementConfigFile(config);
        // The change event is recorded only after the update returned without throwing. It is
        // attributed to the user of the current session, so this call needs an active session. The
        // numeric arguments are passed through unchanged.
        SystemChangeEvent.create(new SystemChangeEventInfo(
                SessionManager.currentSession().getSessionUser().getObjectID(),
                (short) 22,
                -3L,
                1007,
                Collections.emptyList()));
    }

    @NotNull
    @Override
    public BackupStatusReportContainer executeGetHistoricalBackupStatusReport(@Nullable String backupDirectory) {
        // A null directory means the standard backup directory, which is resolved to its absolute
        // path first.
        if (backupDirectory == null) backupDirectory = executeRetrievingStandardBackupDir();
        return ServerConfig.getInstance().getDirectoriesConfig().getHistoricalBackupStatusReport(backupDirectory);
    }

    @NotNull
    @Override
    public BackupStatusReportContainer executeGetIntermediateSnapshotReport() throws ServerAccessException {
        // Lists every snapshot file of every file-backed database module, one row per file. The
        // five columns are database key, module ID, file name, readable size and last modification
        // time.
        try {
            List<ModelKey> modelKeys = IMDBManager.instance().getModelKeys();
            UIText caption = UIText.textDE("Alle Datenbankdateien").build();

            SimpleTableReport tableReport = new SimpleTableReport();
            tableReport.addColumn((byte) 1, UIText.DE("Datenbank"), false);
            tableReport.addColumn((byte) 1, UIText.DE("IMDB-Modul"), false);
            tableReport.addColumn((byte) 1, UIText.DE("Datenbankdatei"), false);
            tableReport.addColumn((byte) 3, UIText.DE("Dateigröße"), false);
            tableReport.addColumn((byte) 3, UIText.DE("letzte Änderung"), false);

            NumberFormat nf = DecimalFormat.getInstance(UILocaleManager.getTranslationService().getLocale());
            nf.setMinimumFractionDigits(3);
            nf.setMaximumFractionDigits(3);

            for (ModelKey modelKey : modelKeys) {
                // Every model key's database is asked for its modules with the flag true. Modules
                // that are not FileModuleIMDB add no rows.
                for (ModuleIMDB module : IMDBManager.instance().getDatabase(modelKey).getIMDBs(true)) {
                    if (module instanceof FileModuleIMDB) {
                        for (FileModuleIMDB.ImdbSnapshot snapshot : ((FileModuleIMDB) module).existingSnapshots()) {
                            // Each snapshot adds its base log and index files, followed by the log
                            // and index file of each transaction. A snapshot with two transactions
                            // therefore yields six rows.
                            List<File> files = new ArrayList<>();

                            files.add(snapshot.snapshot().logFile().file());
                            files.add(snapshot.snapshot().indexFile().file());
                            for (FileModuleIMDB.IMDBFilePair transaction : snapshot.transactionList()) {
                                files.add(transaction.logFile().file());
                                files.add(transaction.indexFile().file());
                            }

                            for (File file : files) {
                                SimpleTableReport.Row row = tableReport.addRow();
                                row.addValue(modelKey);
                                row.addValue(module.getID());
                                row.addValue(file.getName());
                                // Size and timestamp are read from the file system when the report
                                // is built, so they reflect the files at that moment.
                                row.addValue(FileUtil.toReadableFilesizeString(file.length()));
                                row.addValue(LisaTimeUtil.getFormattedTimeStamp(file.lastModified()));
                            }
                        }
                    }
                }
            }

            return new BackupStatusReportContainer(tableReport, caption);
        }
        catch (DatabaseException e) {
            // A failure while listing keys or opening a database aborts the whole report rather
            // than returning a partial table.
            throw new ServerAccessException(e);
        }
    }

    @NotNull
    @Override
    public String executeRetrievingUpdateServerUrl() {
        // Returns the URL of the update host configured in ServerConfig, not of any alternate host
        // used in tests.
        return ServerConfig.getInstance().getUpdateHTTPHost().getURL();
    }

    @NotNull
    @Override
    public String executeRetrievingStandardBackupDir() {
        return ServerConfig.getInstance().getDirectoriesConfig().getStandardBackupDir().getAbsolutePath();
    }

    @Override
    @NotNull
    @SneakyThrows
    public String executeGetProgramDataDirParent() {
        // On Linux the result is two levels above the program data directory, elsewhere one level.
        // For a data path /a/b/c, Linux yields /a and other systems yield /a/b. @SneakyThrows lets
        // checked exceptions from the path lookup propagate undeclared.
        if (SystemUtil.isLinux()) {
            return ProgramPaths.get().programDataDirectory.path.parent().parent().toString();
        } else {
            return ProgramPaths.get().programDataDirectory.path.parent().toString();
        }
    }

    @NotNull
    @Override
    public String executeRetrievingLogDir() {
        return Application.getApplicationPaths().getLogDir().getAbsolutePath();
    }

    @NotNull
    @Override
    @SneakyThrows
    public JobTestExecutionResult executeManually(@NotNull final UUID jobDefinitionID,
                                                  final String identifier) {
        // The creator supplies a fresh progress logger and a mail handler built with an empty
        // list. That handler stops the logger both when the job finishes and when it prepares for
        // a restart, so the process log is complete when it is read after the run.
        JobProgressLoggerMailHandlerCreator loggerCreator = new JobProgressLoggerMailHandlerCreator() {
            @Override
            protected JobProgressLogger doCreateJobProgressLogger() {
                return JobProgressLogger.createLogger();
            }

            @Override
            protected JobMailHandler createJobMailHandler(@NotNull UIText jobName) {
                return new JobMailHandler(getLogger(), Collections.emptyList(),
                        jobDefinitionID, identifier, jobName) {

                    @Override
                    public void prepareForRestart() {
                        getLogger().stop();
                    }

                    @Override
                    public void finished() {
                        getLogger().stop();
                    }
                };
            }
        };

        // The factory builds the executable definition around this creator, so the logger read
        // below is the one the job wrote to.
        ExecutableJobDefinition jobDefinition = TaskManagementJobDefinitionFactory.createExecutableJobDefinitionForManualExecution(
                jobDefinitionID, loggerCreator);

        // Jobs without a shutdown behaviour run synchronously. The result carries the captured
        // process log.
        if (jobDefinition.getShutdownBehaviour() == JobShutdownBehaviour.NONE) {
            JobSystemControl.getInstance().scheduleImmediatelyAndWait(jobDefinition);
            return new JobTestExecutionResult(loggerCreator.getLogger().getProcessLogElement(), 
                    jobDefinition.getShutdownBehaviour());
        }

        // A job that shuts down or restarts the server cannot be awaited to the end. The latch of
        // count one is released by the first state change of this definition that reports STARTED.
        final CountDownLatch latch = new CountDownLatch(1);
        final JobSystemObserverAdapter observer = new JobSystemObserverAdapter() {
            @Override
            public void jobExecutionStateChanged(ExecutableJob executableJob) {
                if (executableJob.getJobDefinitionID().equals(jobDefinition.getJobDefinitionId())
                        && executableJob.getExecutionResult() != null
                        && executableJob.getExecutionResult().getExecutionState()
                        == JobExecutionState.STARTED) {
                    latch.countDown();
                }
            }
        };
        
        // The observer is registered before scheduling so that a STARTED change arriving
        // immediately is not missed.
        JobSystemControl.getInstance().getJobObserverSupport().registerJobObserver(observer);
    
        JobSystemControl.getInstance().scheduleImmediately(jobDefinition);
        
        try {
            // The call returns only after the latch is released or the thread is interrupted. An
            // interrupt is logged and execution continues to the blocking step.
            latch.await();
        } catch (InterruptedException e) {
            Logger.fatal(e);
        }
        
        // Deregistering keeps later executions of the same definition from notifying this
        // request's observer.
        JobSystemControl.getInstance().getJobObserverSupport().deregisterJobObserver(observer);

        // The server is blocked with a message chosen by behaviour: RESTART gets the restart text,
        // and any other behaviour reaching this point gets the shutdown text.
        IMDBManager.instance().blockServer(
                jobDefinition.getShutdownBehaviour() == JobShutdownBehaviour.RESTART
                ? UIText.DE("Der Server ist gesperrt, da zurzeit ein Neustart durchgeführt wird.")
                : UIText.DE("Der Server ist gesperrt, da er zurzeit heruntergefahren wird."));
        
        // No process log is returned because the job is still running when this method answers.
        return new JobTestExecutionResult(null, jobDefinition.getShutdownBehaviour());
    }

    @Override
    @SneakyThrows
    public boolean executeUpdateServerConnectionTest(boolean useDefaultUpdateHost, @NotNull String alternateHost) throws ServerAccessException {
        try {
            HTTPHost updateHTTPHost;
            // Either the configured update host or a host built from the caller's string is
            // tested. A malformed alternate host surfaces as an exception that is wrapped below.
            if (useDefaultUpdateHost) {
                updateHTTPHost = ServerConfig.getInstance().getUpdateHTTPHost();
            } else {
                updateHTTPHost = new HTTPHost(alternateHost);
            }
    
            // The task runs with the software-update proxy configuration and the installed version
            // and license data. The last two arguments are null and false as given.
            LookForUpdateTask lookForUpdateTask = new LookForUpdateTask(updateHTTPHost,
                    AdminSessionPlainServletImpl.getSoftwareUpdateProxyConfig(),
                    VersionService.getSoftwareVersion(),
                    LicenseController.getInstance().getLicense(),
                    LicenseController.getInstance().getInstallationInfo(),
                    null,
                    false);
    
            lookForUpdateTask.execute();

            // An I/O failure is rethrown as its SocketIOException and then wrapped. Otherwise true
            // means the task did not report a failed connection.
            if (lookForUpdateTask.isIOExceptionOccurred()) {
                throw lookForUpdateTask.getSocketIOException();
            }

            return !lookForUpdateTask.isConnectionFailed();
        } catch (SocketIOException e) {
            throw new ServerAccessException(e);
        } catch (WrongCharacterException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    @SneakyThrows
    public HTTPHost executeResolveRedirectHost(@NotNull HTTPHost host,
                                               @NotNull String target,
                                               @Nullable ProxyConfig webProxy)
            throws ServerAccessException {
        try {
            Request getRequest = Request.GET(new URI(host.getURL() + "/rest/program/v1/goto/LNATC/" + target))
                    .timeout(Duration.of(5L));

            // A proxy is set only when one is given; otherwise the request keeps its default proxy
            // settings.
            if (webProxy != null) {
                getRequest.proxy(webProxy.toProxySettings());
            }

            // The returned host is built from the URI reported by the response, not from the
            // request URI. Try-with-resources closes the response afterwards.
            try (Response response = getRequest.sendAndWait()) {
                return new HTTPHost(response.uri().toURL());
            }

        } catch (ClientException e) {
            // Client failures are converted together with the host, so the error refers to the
            // address that was contacted.
            throw new ServerAccessException(SocketIOException.fromClientException(e, host));
        } catch (WrongCharacterException | MalformedURLException | URISyntaxException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    @SneakyThrows
    public boolean executeConnectionTest(@NotNull HTTPHost serverHost,
                                         String databaseName, String userName,
                                         CipherResult loginSecret, @Nullable ProxyConfig webProxyConfig)
            throws ServerAccessException {

        try {
            // The first attempt sends the login secret as received.
            return testConnection(serverHost, PlainCredentials.create(new ModelKey(databaseName), Name.safeValueOf(userName), loginSecret), webProxyConfig);
        } catch (LNAuthenticateException | IllegalUserActionException e) {
            // A retry happens only for a SaltedLoginSecret, and only when the error is either an
            // authentication error whose code equals TECHNICAL_ERROR or any of the two exceptions
            // whose message contains the hash-comparison text. Every other failure is wrapped and
            // rethrown.
            if (loginSecret instanceof SaltedLoginSecret && ((e instanceof LNAuthenticateException
                    && LNAuthenticateException.ErrorType.TECHNICAL_ERROR.toString().equals(((LNAuthenticateException) e).getErrorCode())) ||
                        e.getMessage().contains("compared uncomparable password hashes"))) {
                
                // retry with the login secret salted by the salt read from the server
                ProxySettings proxySettings = null;
                try {
                    // Without a proxy configuration the salt is read with explicit NO_PROXY
                    // settings. The retried testConnection, in contrast, falls back to the
                    // server's configured web proxy.
                    if (webProxyConfig == null) {
                        proxySettings = ProxySettings.of(ProxySettings.Type.NO_PROXY, null, null, null, true);
                    } else {
                        proxySettings = webProxyConfig.toProxySettings();
                    }
                    // HTTPS is chosen when the protocol equals "https" exactly. The salt read for
                    // this database and user is applied to the secret, and the test is repeated
                    // once; a failure of this retry is wrapped without a further attempt.
                    byte[] salt = SaltUtil.readSalt(serverHost.getHost(), serverHost.getPort(),
                            serverHost.getProtocol().equals("https"), 
                            proxySettings,
                            new ModelKey(databaseName), Name.safeValueOf(userName));
                    return testConnection(serverHost, PlainCredentials.create(databaseName, userName,
                            LoginSecretHasher.applySalt((SaltedLoginSecret)loginSecret, salt)), webProxyConfig);
                } catch (LNAuthenticateException | WrongCharacterException | ClientException ex) {
                    throw new ServerAccessException(ex);
                }
            } else {
                throw new ServerAccessException(e);
            }
        } catch (WrongCharacterException | ClientException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public boolean executeConnectionTestWithKerberos(@NotNull HTTPHost serverHost,
                                                     String databaseName, String ticket,
                                                     @Nullable ProxyConfig webProxyConfig)
            throws ServerAccessException {

        try {
            // Ticket credentials use ABORT session handling and carry the caller's ticket
            // unchanged.
            TicketCredentials credentials = new TicketCredentials(new ModelKey(databaseName), SessionHandlingType.ABORT);
            credentials.setTicket(ticket);
            
            return testConnection(serverHost, credentials, webProxyConfig);
        } catch (WrongCharacterException | ClientException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * Builds one client request from this server's current UI and model locale keys and marks it
     * as a logoff request. It sends the request through the given proxy or, if none is given,
     * through the server's configured web proxy. An IllegalUserActionException on the first send
     * causes exactly one resend with the ignore-token flag set; a second failure propagates.
     */
    @SneakyThrows
    private boolean testConnection(HTTPHost serverHost, Credentials credentials, @Nullable ProxyConfig webProxyConfig) throws ClientException {
        CalnoLioClientRequest request = new CalnoLioClientRequest(
                UILocaleManager.getTranslationService().getKey(),
                ModelLocaleManager.getInstance().getKey(),
                UILocaleManager.getUINumberFormat().getKey(),
                UILocaleManager.getUINegativeNumberFormat().getKey(),
                UILocaleManager.getUIDateFormat().getKey(),
                true);

        request.setLogoffRequest();
        ProxyConfig webProxy = webProxyConfig != null ? webProxyConfig :
                ServerConfig.getInstance().getWebProxyConfig();
        try {
            return sendTestRequest(serverHost, credentials, request, webProxy);
        } catch(IllegalUserActionException e) {
            request.setIgnoreToken(true);
            return sendTestRequest(serverHost, credentials, request, webProxy);
        }
    }

    private boolean sendTestRequest(HTTPHost serverHost, Credentials credentials,
                                    CalnoLioClientRequest request, ProxyConfig webProxy) throws ClientException {
        // The connection uses the default connect timeout. Try-with-resources closes the response
        // once it has been parsed.
        try (Response response = request.createRequest(serverHost.getURL(), credentials)
                .connectTimeout(Timeouts.DEFAULT_TIMEOUT)
                .proxy(webProxy.toProxySettings()).sendAndWait()) {
            // Parsing turns an error response from the other server into an
            // IllegalUserActionException. It honours the request's ignore-token flag, which is the
            // flag the retry in testConnection sets.
            SarahResponse.createFromResponseOfForeignServer(response, errorResponse ->
                    new IllegalUserActionException(errorResponse.getErrorMessageData(),
                            errorResponse.getErrorCode(), errorResponse.getErrorObject()),
                        request.isIgnoreToken());
        } catch (IllegalStateException e) {
            // A response the parser rejects with IllegalStateException is treated like a refused
            // user action, so it also triggers the ignore-token retry.
            throw new IllegalUserActionException(e);
        }

        // This method never returns false: any failure is signalled only by an exception, so the
        // connection tests above return true or throw.
        return true;
    }
}
