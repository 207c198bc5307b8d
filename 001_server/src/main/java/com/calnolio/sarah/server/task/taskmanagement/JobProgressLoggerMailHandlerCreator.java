package com.calnolio.sarah.server.task.taskmanagement;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Helper class to create a {@link JobProgressLogger} together with a {@link JobMailHandler} using the logging data provided by the logger.
 *
 */
public abstract class JobProgressLoggerMailHandlerCreator {

    private JobProgressLogger logger;

    /**
     * The subclass creates the logger. It is kept for getLogger and started before being returned,
     * so getLogger returns null until this has run.
     */
    public JobProgressLogger createJobProgressLogger() {
        logger = doCreateJobProgressLogger();

        logger.start();
        return logger;
    }

    protected abstract JobProgressLogger doCreateJobProgressLogger();

    public JobProgressLogger getLogger() {
        return logger;
    }

    protected abstract JobMailHandler createJobMailHandler(@NotNull UIText subject);
}
