/*
 * Creates one file task from a transmission context and a status listener supplier; the services
 * request a fresh task for each run.
 */
package com.calnolio.sarah.client.communication.file;

import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.sarah.shared.web.FileTransmissionContext;

import java.util.function.Supplier;

/**
 * Functional interface (SAM) for FileTask factory methods
 *
 */
@FunctionalInterface
interface TaskFactory<T extends FileTask>
{
    T createTask(FileTransmissionContext context, Supplier<StatusListener> supplier);
}
