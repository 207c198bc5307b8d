/*
 * Process logger that also writes a plain-text transcript of messages and sub-processes into a
 * text builder, which addMailContentToBuffer copies into mail content. Child loggers for
 * sub-processes share the same builder and go one level deeper, so nested entries are indented
 * further in the one transcript, in call order. Every logged message also raises the element's
 * error level when it is a warning or an error.
 */
package com.calnolio.sarah.server.task.taskmanagement;

import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.widgets.processlogger.LogElementType;
import com.calnolio.lisa.widgets.processlogger.LogElementUpdater;
import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerErrorLevel;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.base_data.time.point.DateTime;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JobProgressLogger extends StringBufferProcessLogger {
    /**
     * The root logger starts at depth 1 with a "Root" element and no abort controller.
     */
    public static JobProgressLogger createLogger() {
        return new JobProgressLogger(new LogElementUpdater());
    }

    /**
     * Count of two-space indent units per transcript line: depth 1 gives 2 spaces, a child at
     * depth 2 gives 4.
     */
    private int depth;

    /**
     * Shared by the root and all of its descendants, so one builder collects the whole tree's
     * lines.
     */
    private final UITextBlockGlobalBuilder buffer;

    private JobProgressLogger(LogElementUpdater logElementUpdater) {
        this(logElementUpdater, new ProcessLogElement(null, true, Text.valueOf("Root")), null, UITextBlockGlobalBuilder.create(), 1);
    }

    private JobProgressLogger(LogElementUpdater logElementUpdater, ProcessLogElement processLogElement,
                              @Nullable UserAbortController userAbortController, @NotNull UITextBlockGlobalBuilder buffer,
                              int depth) {
        super(logElementUpdater, processLogElement, userAbortController);

        this.buffer = buffer;
        this.depth = depth;
    }

    /**
     * Appends the transcript as it stands at call time; lines logged afterwards are not included.
     */
    public void addMailContentToBuffer(@NotNull UITextBlockGlobalBuilder mailBuffer) {
        mailBuffer.append(buffer.toString());
    }

    @Override
    protected void doLogMessage(LogElementType type, @NotNull Data msgDetails, @NotNull Data msgSummary) {
        super.doLogMessage(type, msgDetails, msgSummary);

        // The error level is raised before the line is written, so a NIL message below shows the
        // level that includes this message.
        updateErrorLevel(type);

        String typePrefix = "";
        // Only errors and warnings carry a type prefix; every other type is written without one.
        if (type == LogElementType.ERROR || type == LogElementType.WARNING) {
            typePrefix = type.getPrefix();
        }

        // When the details are NIL, the stop view name of the element's current error level is
        // written instead.
        if (!msgDetails.isNIL()) {
            appendLogLine(typePrefix, DisplayDataFormatContextManager.toDisplayString(msgDetails));
        } else {
            appendLogLine(typePrefix, DisplayDataFormatContextManager.toDisplayString(getProcessLogElement().getErrorLevel().getStopViewName()));
        }
    }

    @Override
    protected ProcessLogger doLogProcess(boolean details, @NotNull Data processName) {
        ProcessLogger result = super.doLogProcess(details, processName);

        // The process name is written at this logger's depth, one level above the lines of the
        // child logger it opens.
        appendLogLine(DisplayDataFormatContextManager.toDisplayString(processName));

        return result;
    }

    protected ProcessLogger createProcessLogger(LogElementUpdater updater, ProcessLogElement logElement, UserAbortController abortController_) {
        // Returns a child that shares the buffer at depth + 1, which gives nested processes their
        // deeper indent.
        return new JobProgressLogger(updater, logElement, abortController_, buffer, depth + 1);
    }

    protected void appendDebug(@NotNull Data processName, @NotNull Data msgDetails) {
        // do nothing
    }

    /**
     * Line format is time, ": ", 2 × depth spaces, then the strings joined without separators,
     * then a newline; for example, depth 2 with prefix "" and "Copy" gives the time, ": ", four
     * spaces, then "Copy".
     */
    private void appendLogLine(String... lines) {
        DateTime currentTime = DateTime.now();
        buffer.append(currentTime.format(BaseLocaleManager.getDataFormatContext()).stringValue());
        buffer.append(": ");
        for (int i = 0; i < depth; i++) {
            buffer.append("  ");
        }
        for (String line : lines) {
            buffer.append(line);
        }
        buffer.append("\n");
    }

    /**
     * Maps WARNING and ERROR to their error levels; every other type maps to OK.
     */
    private ProcessLoggerErrorLevel errorLevelFor(LogElementType type) {
        final ProcessLoggerErrorLevel result;
        switch (type) {
            case WARNING:
                result = ProcessLoggerErrorLevel.WARNING;
                break;

            case ERROR:
                result = ProcessLoggerErrorLevel.ERROR;
                break;

            default:
                result = ProcessLoggerErrorLevel.OK;
                break;
        }
        return result;
    }

    private void updateErrorLevel(LogElementType type) {
        raiseErrorLevel(errorLevelFor(type));
    }

    /**
     * The level is replaced only when isHigher returns true for the new level against the current
     * one, so messages can move it in that one direction only.
     */
    private void raiseErrorLevel(ProcessLoggerErrorLevel errorLevel_) {
        if (errorLevel_.isHigher(getProcessLogElement().getErrorLevel())) {
            getProcessLogElement().setErrorLevel(errorLevel_);
        }
    }
}
