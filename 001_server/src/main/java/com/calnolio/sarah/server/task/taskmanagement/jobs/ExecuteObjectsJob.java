/*
 * Builds the command-line options for the CalnoLio.AutoTaskClient from the connection and the
 * configured objects, then has ATCExecutionUtil create a local process executor for them. The
 * executor is run and its exit value is mapped to a ReturnCode. The process output goes line by
 * line into a log file named with the current time. The constructor reads the parameters once, and
 * call works only on the fields it filled. call returns null on success and on warnings, and
 * throws AutoTaskClientException on every other outcome.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.base.collection.list.WList;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionElement;
import com.calnolio.common.dom.taskmanagement.elements.ExecuteObjectsJobElement;
import com.calnolio.lisa.util.MessageAppender;
import com.calnolio.lisa.util.ProcessExecutor;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.shared.autoexecute.TaskParameter;
import com.calnolio.sarah.shared.autotaskclient.AutoTaskClientException;
import com.calnolio.sarah.shared.autotaskclient.ReturnCode;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Job that starts the CalnoLio.AutoTaskClient as a separate process, which executes the
 * configured objects (by OID) in the database of the chosen connection. The output of the process
 * goes into its own log file in the server's log directory.
 */
class ExecuteObjectsJob extends AbstractExecutableJob<Object> {

    /** Key of the connection element in the execution parameters, as the admin section stores it. */
    private static final String CONNECTION_KEY = "connection";
    /** Key of the list of objects to execute, as the admin section stores it. */
    private static final String CONFIG_CONTAINER_KEY = "configContainer";
    /**
     * Passed unchanged to ATCExecutionUtil as the profile key of the process.
     */
    private static final String PROFILE_KEY = "LNATC";

    /**
     * Null when the parameters have no connection entry; this is checked only after the empty-list
     * case, so a job with nothing to execute succeeds without a connection.
     */
    @Nullable
    private final ConnectionElement connection;
    private final List<ExecuteObjectsJobElement.AutoExecutableConfigContainer> configs = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public ExecuteObjectsJob(final Map<String, Object> executionParams, final @NotNull Data jobName, final @Nullable List<JobResult> parentResults) {
        super(executionParams, jobName, parentResults);
        // A value of another type fails here, at construction, with a ClassCastException.
        connection = (ConnectionElement) executionParams.get(CONNECTION_KEY);
        if (executionParams.containsKey(CONFIG_CONTAINER_KEY)) {
            configs.addAll((List<ExecuteObjectsJobElement.AutoExecutableConfigContainer>) executionParams.get(CONFIG_CONTAINER_KEY));
        }
    }

    @Override
    public JobShutdownBehaviour getExitState() {
        return JobShutdownBehaviour.NONE;
    }

    @Override
    public Object call() throws Exception {
        final ProcessLogger logger = getLogger().logProcess(UIText.DE("CalnoLio.AutoTaskClient ausführen"));
        // Returns before any process or log file is created.
        if (configs.isEmpty()) {
            logger.logInfo(UIText.DE("Keine Objekte zum Ausführen konfiguriert."));
            return null;
        }
        if (connection == null) {
            throw new AutoTaskClientException("no connection configured for job " + getJobName(), ReturnCode.ERROR_STARTING_AUTO_TASK_CLIENT);
        }

        final WList<String> options = WList.of();
        // The database option is added only when the connection names a database and does not use
        // the current server; otherwise the process gets no database option.
        if (!connection.isUseCurrentServer() && connection.getDatabaseName() != null) {
            options.inject("-database");
            options.inject(String.valueOf(connection.getDatabaseName()));
        }
        // Example: OIDs 12 and 34 give "-<name> 12 -<name> 34", where name is the OID parameter's
        // name, after any database option.
        for (ExecuteObjectsJobElement.AutoExecutableConfigContainer config : configs) {
            options.inject("-" + TaskParameter.OID.getTaskParameterName());
            options.inject(Long.toString(config.getOID()));
        }

        // The timestamp has second precision, so two runs in the same second share one file, and
        // both are appended to it.
        final File logFile = new File(Application.getApplicationPaths().getLogDir(),
                "autotaskclient_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + ".log");
        logger.logInfo(Text.safeValueOf("Protokoll: " + logFile.getAbsolutePath()));

        final ProcessExecutor executor = ATCExecutionUtil.createLocalATCExecutor(WList.of(), options, PROFILE_KEY,
                getJobName().toString(), new LogFileAppender(logFile));
        final int exitValue;
        try {
            // An UncheckedIOException from the executor is reported as a failure to start the
            // process.
            exitValue = executor.syncexecute();
        } catch (java.io.UncheckedIOException e) {
            throw new AutoTaskClientException("error starting auto task client", e, ReturnCode.ERROR_STARTING_AUTO_TASK_CLIENT);
        }

        // The mapping can give null for an exit value it does not know; that case is thrown below
        // as ERROR_RUNNING_AUTO_TASK_CLIENT_TASK.
        final ReturnCode returnCode = ReturnCode.createFromReturnCode(exitValue);
        if (returnCode == ReturnCode.NO_ERROR) {
            return null;
        }
        // Warnings still count as success, but the job's log names the file to look at.
        if (returnCode == ReturnCode.NO_ERROR_BUT_WARNINGS) {
            logger.logWarning(Text.safeValueOf("Der CalnoLio.AutoTaskClient meldet Warnungen, siehe " + logFile.getName()));
            return null;
        }
        // Any other known code is thrown unchanged, so the caller sees the client's own error.
        throw new AutoTaskClientException("auto task client ended with exit value " + exitValue + ", see " + logFile.getName(),
                returnCode == null ? ReturnCode.ERROR_RUNNING_AUTO_TASK_CLIENT_TASK : returnCode);
    }

    /**
     * Appends every message of the process as one line to the log file.
     */
    private static final class LogFileAppender implements MessageAppender {
        private final File file;

        private LogFileAppender(@NotNull File file) {
            this.file = file;
        }

        @Override
        public synchronized void append(Data<?> message) {
            // The file is opened and closed for each message, and it is created by the first one.
            // Each line is therefore flushed to disk before append returns, and synchronized keeps
            // lines from one appender from mixing.
            try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
                writer.println(message);
            } catch (IOException e) {
                // the process goes on even if its output cannot be kept
            }
        }
    }
}
