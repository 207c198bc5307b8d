package com.calnolio.sarah.server.task.taskmanagement;

import com.calnolio.sarah.server.jobsystem.JobPersistenceConfiguration;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionResult;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.period.Time;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the last execution results of the jobs, and the job that was running when the server
 * stopped for a restart, in a file of the version directory: {@link #flush()} writes it for the
 * running version, {@link #commit()} also for the next version.
 */
class JobResultStore {

    private static final String FILE_NAME = "jobResults.ser";

    private final JobPersistenceConfiguration configuration;
    private HashMap<UUID, JobExecutionResult> storedResults = new HashMap<>();
    @Nullable
    private UUID lastJobId;

    JobResultStore(@NotNull JobPersistenceConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Reads the results stored for the running version; without a file there are none.
     */
    @SuppressWarnings("unchecked")
    synchronized void restore() {
        storedResults = new HashMap<>();
        lastJobId = null;
        File path = configuration.createCurrentVersionPath();
        if (path == null) {
            return;
        }
        File file = new File(path, FILE_NAME);
        if (!file.isFile()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(FileSupport.loadBytes(file)))) {
            storedResults = new HashMap<>((Map<UUID, JobExecutionResult>) in.readObject());
            lastJobId = (UUID) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Logger.fatal(Text.safeValueOf("could not read job results: " + file.getAbsolutePath()), e);
        }
    }

    @NotNull
    synchronized Map<UUID, JobExecutionResult> getStoredResults() {
        return new HashMap<>(storedResults);
    }

    /**
     * @return the job that was running when the server stopped, null if none was
     */
    @Nullable
    synchronized UUID getLastJobId() {
        return lastJobId;
    }

    /**
     * @return the result of the job that was running when the server stopped
     */
    @Nullable
    synchronized JobExecutionResult getLastResult() {
        return lastJobId == null ? null : storedResults.get(lastJobId);
    }

    synchronized void store(@NotNull Map<UUID, JobExecutionResult> results) {
        UUID interrupted = lastJobId;
        JobExecutionResult interruptedResult = interrupted == null ? null : storedResults.get(interrupted);
        storedResults = new HashMap<>(results);
        if (interruptedResult != null && !storedResults.containsKey(interrupted)) {
            storedResults.put(interrupted, interruptedResult);
        }
    }

    /**
     * Notes the job running now, as started at the given time; it is read back after the restart.
     */
    synchronized void storeInterruptedJob(@NotNull UUID jobId, @NotNull DateTime startTime) {
        lastJobId = jobId;
        storedResults.put(jobId, new JobExecutionResult(startTime, Time.ZERO, JobExecutionState.STARTED));
    }

    /**
     * Writes the results for the running version.
     */
    synchronized void flush() {
        File path = configuration.createCurrentVersionPath();
        if (path != null) {
            write(path);
        }
    }

    /**
     * Writes the results for the running version and the next one; the interrupted job is then
     * dealt with.
     */
    synchronized void commit() {
        lastJobId = null;
        List<File> paths = configuration.createCurrentAndNextVersionPath();
        for (File path : paths) {
            write(path);
        }
    }

    private void write(@NotNull File path) {
        File file = new File(path, FILE_NAME);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(storedResults);
                out.writeObject(lastJobId);
            }
            FileSupport.saveBytes(file, bytes.toByteArray(), true);
        } catch (IOException e) {
            Logger.fatal(Text.safeValueOf("could not write job results: " + file.getAbsolutePath()), e);
        }
    }
}
