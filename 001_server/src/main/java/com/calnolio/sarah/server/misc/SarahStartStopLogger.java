package com.calnolio.sarah.server.misc;

import com.calnolio.sarah.server.log.SarahLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import ln.application.ApplicationState;
import ln.application.ApplicationStateListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SarahStartStopLogger creates and writes to a log file, which shows whether
 * the server has started and stopped in an orderly manner.
 */
public class SarahStartStopLogger implements ApplicationStateListener {

    /**
     * The single instance is created eagerly when the class loads, so getInstance never returns
     * null.
     */
    private static SarahStartStopLogger instance = new SarahStartStopLogger();

    public static SarahStartStopLogger getInstance() {
        return instance;
    }

    private DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private SarahStartStopLogger() {
        SarahStartStopLogger.instance = this;
    }

    /**
     * Only STARTING, RUNNING and EMPTY produce a row; every other application state is ignored.
     * For RUNNING and EMPTY, SarahLogger is told before the row is written.
     */
    @Override
    public void applicationStateChanged(ApplicationState applicationState) {
        if (applicationState == ApplicationState.STARTING) {
            this.logWithState("Server starting...", StartStopState.STARTING);
        } else if (applicationState == ApplicationState.RUNNING) {
            SarahLogger.serverStarted();
            this.logWithState("Server started successfully", StartStopState.START_SUCCEEDED);
        } else if (applicationState == ApplicationState.EMPTY) {
            SarahLogger.serverStopped();
            this.logWithState("Server shut down cleanly", StartStopState.CLEAN_SHUTDOWN);
        }
    }

    /**
     * Log that the server start has failed.
     *
     * @param message A message indicating a human-readable reason why the server
     *                start has failed.
     * @param ex      Optional throwable that caused the failure. If null, the
     *                stack trace string is omitted.
     *
     */
    public void logStartFailed(@NotNull String message, @Nullable Throwable ex) {
        // Write failures are printed to standard error and swallowed, so reporting a failed start
        // never throws to the caller.
        try {
            String time = LocalDateTime.now().format(formatter);
            String state = StartStopState.START_FAILED.getStateDescription();
            // Without a throwable the entry is one line. With one, the stack trace follows on the
            // next lines, so a single entry can span several lines of the file.
            String stackTrace = ex == null ? "" : "\n" + stackTraceToString(ex);
            // The row is the 19-character timestamp from the pattern, a space, the state tag in
            // brackets, a colon and the message, the same layout logWithState uses.
            appendToLogFile(time + " " + "[" + state + "]: " + message + stackTrace);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a row to the start stop log file, containing the current time,
     * characterisation of the passed state, and the passed message
     * @param message A human-readable message describing the status update
     * @param state The new state
     */
    private void logWithState(@NotNull String message, @NotNull StartStopState state) {
        try {
            String time = LocalDateTime.now().format(formatter);
            appendToLogFile(time + " " + "[" + state.getStateDescription() + "]: " + message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param ex A throwable
     * @return The stack trace of ex as a String.
     */
    private String stackTraceToString(Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        ex.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    /**
     * Appends a row to the start stop log file.
     * @param message The message to write.
     */
    private void appendToLogFile(@NotNull String message) throws IOException {
        // CREATE plus APPEND creates the file on the first write and otherwise adds to its end, so
        // rows from earlier runs are kept. getBytes uses the platform default charset.
        Files.write(
                SarahPathes.getInstance().getStartStopLogPath(),
                (message + "\n").getBytes(),
                StandardOpenOption.CREATE,
                StandardOpenOption.APPEND
        );
    }

    /**
     * The descriptions are the bracketed tags written into each row, so renaming one changes the
     * text of every new row of that state.
     */
    private enum StartStopState {
        STARTING("Starting"),
        START_SUCCEEDED("StartSucceeded"),
        START_FAILED("StartFailed"),
        CLEAN_SHUTDOWN("CleanShutdown");

        private final String description;

        StartStopState(String description) {
            this.description = description;
        }

        public String getStateDescription() {
            return description;
        }
    }
}
